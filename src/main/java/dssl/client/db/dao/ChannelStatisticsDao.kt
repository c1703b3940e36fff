/*
 * Keeps a view counter for each channel. The reads are suspending and return either the most
 * viewed channels first or one channel by guid. Counting a view goes through a default method that
 * seeds a zero row when the channel is absent and then adds one, with both steps inside one
 * transaction.
 */
package dssl.client.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import dssl.client.db.entity.ChannelStatistics

@Dao
interface ChannelStatisticsDao {
    @Query("SELECT * FROM channel_statistics ORDER BY viewCount DESC LIMIT :count")
    suspend fun getMostViewedChannels(count: Int): List<ChannelStatistics>?

    @Query("SELECT * FROM channel_statistics WHERE guid = :guid")
    suspend fun getChannelStatistics(guid: String?): ChannelStatistics?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertIfEmpty(statistics: ChannelStatistics): Long

    @Query("UPDATE channel_statistics SET viewCount = viewCount + 1 WHERE guid = :guid")
    fun increment(guid: String)

    /** Counts one more view; a channel seen for the first time gets 1. */
    @Transaction
    fun incrementOrInsert(guid: String) {
        insertIfEmpty(ChannelStatistics(guid, 0))
        increment(guid)
    }
}
