package dssl.client.db.data

import androidx.room.ColumnInfo

/**
 * Usage statistics of a server, embedded in its `servers` row.
 */
data class ServerStatistics(
    @ColumnInfo(name = "last_view_time_stamp", defaultValue = "0") val lastViewTimeStamp: Long,
    @ColumnInfo(name = "frequency_use", defaultValue = "0.0") val frequencyUse: Double
)
