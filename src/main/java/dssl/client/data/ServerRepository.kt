/*
 * Stored servers and channels through two DAOs. Reads return the DAO's Maybe for the caller to
 * subscribe to. Writes are queued by runDbTask on the shared database thread, in call order, and
 * empty inputs return before anything is queued.
 */
package dssl.client.data

import dssl.client.db.dao.ChannelsDao
import dssl.client.db.dao.ServersDao
import dssl.client.db.entity.ServerEntity
import dssl.client.restful.Channel
import dssl.client.restful.DeviceFactory
import io.reactivex.Maybe
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The stored servers and their channels.
 */
@Singleton
class ServerRepository @Inject constructor(
    private val serversDao: ServersDao,
    private val channelsDao: ChannelsDao
) : BaseRepository() {

    /**
     * The servers the user added, local and cloud ones.
     */
    fun getAddedServers(): Maybe<List<ServerEntity>> = serversDao.getAddedServers()

    /**
     * The stored local server of this GUID, added or not.
     */
    fun getLocalServer(serverGuid: String): Maybe<ServerEntity> =
        serversDao.getServer(serverGuid, DeviceFactory.REGISTRATOR_TYPE)

    /**
     * Drops the local servers the user did not add that no template uses.
     */
    fun removeUnusedLocalServers() {
        runDbTask { serversDao.removeUnusedLocalServers() }
    }

    fun deleteSomeChannelsForServer(serverGuid: String, channelIds: List<String>) {
        if (channelIds.isEmpty()) {
            return
        }
        runDbTask { channelsDao.deleteServerChannels(serverGuid, channelIds) }
    }

    /**
     * The rows are made on the calling thread; a channel replaces its stored row.
     */
    fun saveAllChannels(channels: Collection<Channel>) {
        if (channels.isEmpty()) {
            return
        }
        // Mapped before queueing, so the task writes this list and later changes to channels do
        // not reach it.
        val models = channels.map { it.toModel() }
        runDbTask { channelsDao.insert(models) }
    }
}
