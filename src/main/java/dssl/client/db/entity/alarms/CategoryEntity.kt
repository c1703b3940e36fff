package dssl.client.db.entity.alarms

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * isMuted is kept on the device only; the cloud's categories do not carry it.
 */
@Entity(tableName = "categories")
data class CategoryEntity(
    @PrimaryKey val id: Long,
    val name: String,
    val description: String?,
    @ColumnInfo(name = "unread") val unreadCount: Int,
    @ColumnInfo(name = "unprocessed") val unprocessedCount: Int,
    @ColumnInfo(name = "muted") val isMuted: Boolean = false,
    @ColumnInfo(name = "last_alarm_id") val lastAlarmId: Long?
)
