/*
 * Room row for one alarm, owned by its category: changing a category id rewrites category_id, and
 * deleting a category deletes its alarms. The category_id index serves both cascades and
 * per-category lookups. The three content tables reference alarms the same way, so deleting an
 * alarm also deletes its contents.
 */
package dssl.client.db.entity.alarms

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import dssl.client.db.data.alarms.AlarmProcessingInfo
import dssl.client.models.AlarmPriority
import dssl.client.models.DeviceType

/**
 * processingInfo is stored in the columns confirmable, status, reviewer and review_ts.
 */
@Entity(
    tableName = "alarms",
    foreignKeys = [ForeignKey(
        entity = CategoryEntity::class,
        parentColumns = ["id"],
        childColumns = ["category_id"],
        onUpdate = ForeignKey.CASCADE,
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("category_id")]
)
/**
 * The id is supplied by the caller, not generated. Column names match AlarmWithPendingUpdatesView,
 * which selects them from this table by name, so renaming one here means changing the view's SQL
 * too.
 */
data class AlarmEntity(
    @PrimaryKey val id: Long,
    @ColumnInfo(name = "category_id") val categoryId: Long,
    @ColumnInfo(name = "primary_account") val primaryAccount: String,
    @ColumnInfo(name = "created_ts") val createdTimestampMicros: Long,
    @ColumnInfo(name = "utc_offset_min") val utcOffsetMinutes: Int,
    @ColumnInfo(name = "device_guid") val deviceGuid: String,
    @ColumnInfo(name = "device_name") val deviceName: String?,
    @ColumnInfo(name = "device_type") val deviceType: DeviceType?,
    val description: String?,
    val priority: AlarmPriority?,
    @ColumnInfo(name = "live_mode") val isLiveMode: Boolean,
    @ColumnInfo(name = "reviewer_comment") val reviewerComment: String?,
    @Embedded val processingInfo: AlarmProcessingInfo
)
