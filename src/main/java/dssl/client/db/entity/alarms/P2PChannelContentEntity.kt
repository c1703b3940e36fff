/*
 * Room row for a channel attached to an alarm, named by channel_guid with an optional hub and
 * name. The alarm's id changes and deletion cascade to it.
 */
package dssl.client.db.entity.alarms

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The alarm_id index serves those cascades and per-alarm lookups.
 */
@Entity(
    tableName = "p2p_channel_contents",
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
 * Shares the id and URL columns of the other content tables through ThumbnailContentEntity.
 */
data class P2PChannelContentEntity(
    @PrimaryKey override val id: String,
    @ColumnInfo(name = "alarm_id") override val alarmId: Long,
    @ColumnInfo(name = "preview_url") override val previewUrl: String?,
    @ColumnInfo(name = "thumbnail_url") override val thumbnailUrl: String?,
    @ColumnInfo(name = "channel_guid") val channelGuid: String,
    val hub: String?,
    val name: String?
) : ThumbnailContentEntity
