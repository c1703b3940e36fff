package dssl.client.db.entity.alarms

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import dssl.client.db.data.alarms.AlarmReviewInfo
import dssl.client.models.AlarmStatus

/**
 * A review of one alarm made on the device and not yet confirmed by the cloud. workId names the
 * job that sends it. reviewInfo is stored in the columns reviewer and review_ts.
 */
@Entity(tableName = "pending_alarm_updates", indices = [Index("work_id")])
data class PendingAlarmUpdateEntity(
    @PrimaryKey @ColumnInfo(name = "alarm_id") val alarmId: Long,
    @ColumnInfo(name = "work_id") val workId: String,
    val status: AlarmStatus,
    @Embedded val reviewInfo: AlarmReviewInfo
)
