/*
 * Stores and reads cloud camera placeholders, cloud camera channels and per-channel view
 * statistics through three DAOs. Write methods convert REST objects to models on the calling
 * thread, then pass only the DAO call to runDbTask from BaseRepository. Placeholder reads return
 * an RxJava Maybe subscribed on the IO scheduler, while statistics reads are suspend functions
 * called straight on the DAO.
 */
package dssl.client.data

import dssl.client.db.dao.CameraPlaceholdersDao
import dssl.client.db.dao.ChannelStatisticsDao
import dssl.client.db.dao.ChannelsDao
import dssl.client.db.entity.ChannelStatistics
import dssl.client.restful.Channel
import dssl.client.restful.CloudCameraPlaceholder
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class CameraRepository @Inject constructor(
    private val cameraPlaceholdersDao: CameraPlaceholdersDao,
    private val channelsDao: ChannelsDao,
    private val channelStatisticsDao: ChannelStatisticsDao
) : BaseRepository() {

    fun saveCameraPlaceholders(cameraPlaceholders: Collection<CloudCameraPlaceholder>) {
        // Mapping runs on the caller's thread before runDbTask, so only the DAO write happens
        // inside the task.
        val models = cameraPlaceholders.map { it.toModel() }
        runDbTask {
            cameraPlaceholdersDao.saveCameraPlaceholders(models)
        }
    }

    fun loadCameraPlaceholders(isCloudEnabled: Boolean): Maybe<List<CloudCameraPlaceholder>> {
        return when {
            // When cloud is disabled the DAO is never queried, and subscribers complete with no
            // value.
            !isCloudEnabled -> Maybe.empty()
            else -> cameraPlaceholdersDao.getCameraPlaceholders()
                .subscribeOn(Schedulers.io())
                .map { it.map { entity -> CloudCameraPlaceholder(entity) } }
        }
    }

    fun deleteCameraPlaceholders() {
        runDbTask { cameraPlaceholdersDao.deleteCameraPlaceholders() }
    }

    // Compares against the single top entry of the view statistics
    suspend fun isMostViewedChannel(guid: String?): Boolean =
        channelStatisticsDao.getMostViewedChannels(1)?.firstOrNull()?.guid == guid

    /**
     * No scheduler is set here; the DAO call runs in the context of the coroutine that calls this
     * method.
     */
    suspend fun getChannelStatistics(guid: String?) : ChannelStatistics? {
        return channelStatisticsDao.getChannelStatistics(guid)
    }

    fun createChannelStatisticsRecord(guid: String, views: Int) {
        runDbTask {
            channelStatisticsDao.insertIfEmpty(ChannelStatistics(guid, views))
        }
    }

    fun incrementViewCount(guid: String) {
        runDbTask {
            channelStatisticsDao.incrementOrInsert(guid)
        }
    }

    fun saveCloudCameraChannels(cameraChannels: Collection<Channel>) {
        // As with placeholders, conversion to models happens before the task is started.
        val models = cameraChannels.map { it.toModel() }
        runDbTask {
            channelsDao.saveCloudCameraChannels(models)
        }
    }

    fun deleteCloudCameraChannels() {
        runDbTask { channelsDao.deleteCloudCameraChannels() }
    }
}
