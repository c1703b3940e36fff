/*
 * Room places one channel into one cell of a template. The id is generated on insert when it is
 * left at 0, and the template_id index serves the cascade and per-template queries.
 */
package dssl.client.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A channel placed in a template cell. channel_id carries the server as "@LSID-<guid>" or
 * "@CSID-<guid>". Removed with its template.
 */
@Entity(
    tableName = "template_channels",
    foreignKeys = [ForeignKey(entity = TemplateEntity::class, parentColumns = ["id"], childColumns = ["template_id"], onDelete = ForeignKey.CASCADE)],
    indices = [Index(value = ["template_id"])]
)
/**
 * position is free text, and nothing in this row checks it against the template's pattern.
 */
data class TemplateChannelEntity(
    @ColumnInfo(name = "template_id") val templateId: Int,
    @ColumnInfo(name = "channel_id") val channelId: String,
    val position: String,
    @PrimaryKey(autoGenerate = true) val id: Int = 0
)
