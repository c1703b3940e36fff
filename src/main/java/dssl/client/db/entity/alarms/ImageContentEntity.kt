/*
 * Room row for one image attached to an alarm, keyed by its string id. The alarm's id changes and
 * deletion cascade to it.
 */
package dssl.client.db.entity.alarms

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The alarm_id index serves the cascades and loading an alarm's contents.
 */
@Entity(
    tableName = "image_contents",
    foreignKeys = [ForeignKey(
        entity = AlarmEntity::class,
        parentColumns = ["id"],
        childColumns = ["alarm_id"],
        onUpdate = ForeignKey.CASCADE,
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("alarm_id")]
)
/**
 * Adds the full image URL to the preview and thumbnail URLs shared through ThumbnailContentEntity.
 */
data class ImageContentEntity(
    @PrimaryKey override val id: String,
    @ColumnInfo(name = "alarm_id") override val alarmId: Long,
    @ColumnInfo(name = "preview_url") override val previewUrl: String?,
    @ColumnInfo(name = "thumbnail_url") override val thumbnailUrl: String?,
    @ColumnInfo(name = "image_url") val imageUrl: String?
) : ThumbnailContentEntity
