package dssl.client.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * How many times a channel was viewed. The index keeps the name migration 6→7 gave it.
 */
@Entity(tableName = "channel_statistics", indices = [Index(value = ["guid"], name = "index_channel_guid")])
data class ChannelStatistics(
    @PrimaryKey val guid: String,
    @ColumnInfo(name = "viewCount") val views: Int
)
