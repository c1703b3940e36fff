package dssl.client.db.entity.alarms

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import dssl.client.db.data.alarms.AlarmReviewInfo
import dssl.client.models.AlarmStatus

/**
 * A review of the alarms of one category that match filter, not yet confirmed by the cloud.
 */
@Entity(tableName = "pending_alarm_batch_updates", indices = [Index("work_id")])
data class PendingAlarmBatchUpdateEntity(
    @PrimaryKey @ColumnInfo(name = "category_id") val categoryId: Long,
    val filter: String,
    @ColumnInfo(name = "work_id") val workId: String,
    val status: AlarmStatus,
    @Embedded val reviewInfo: AlarmReviewInfo
)
