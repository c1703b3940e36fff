/*
 * Stores channels tagged by an origin code. It offers a batch upsert, deletion by origin or by
 * server and a guid set, and a save that swaps out the cloud camera set. That save deletes the
 * cloud origin's rows and then inserts the new list, both in one transaction.
 */
package dssl.client.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import dssl.client.db.entity.ChannelModel

@Dao
interface ChannelsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(channels: List<ChannelModel>)

    @Query("DELETE FROM channels WHERE origin = :origin")
    fun deleteChannels(origin: Int)

    @Query("DELETE FROM channels WHERE server_guid = :serverGuid AND guid IN (:guids)")
    fun deleteServerChannels(serverGuid: String, guids: List<String>)

    fun deleteCloudCameraChannels() = deleteChannels(ChannelModel.ORIGIN_CLOUD_CAMERA)

    /** Replaces every stored cloud camera channel with these. */
    @Transaction
    fun saveCloudCameraChannels(channels: List<ChannelModel>) {
        deleteCloudCameraChannels()
        insert(channels)
    }
}
