/*
 * Converts cloud category, alarm and content models into Room entities and stores them through
 * AlarmsDao, then reads them back as AlarmCategory and Alarm objects. Categories have to be saved
 * before their alarms. Alarms are read from a view that merges in pending updates, and each
 * alarm's three kinds of content are then loaded into an Alarm. Pending updates are written, read
 * and deleted by work id, so a reader calls getPendingUpdates before removePendingUpdates for the
 * same id.
 */
package dssl.client.db.dao.alarms

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import dssl.client.db.data.alarms.Alarm
import dssl.client.db.data.alarms.AlarmCategory
import dssl.client.db.data.alarms.AlarmProcessingInfo
import dssl.client.db.data.alarms.AlarmReviewInfo
import dssl.client.db.data.alarms.AlarmStatusUpdate
import dssl.client.db.entity.alarms.AlarmEntity
import dssl.client.db.entity.alarms.AlarmWithPendingUpdatesView
import dssl.client.db.entity.alarms.CategoryEntity
import dssl.client.db.entity.alarms.ImageContentEntity
import dssl.client.db.entity.alarms.LastAlarmView
import dssl.client.db.entity.alarms.P2PChannelContentEntity
import dssl.client.db.entity.alarms.PendingAlarmUpdateEntity
import dssl.client.db.entity.alarms.TrassirChannelContentEntity
import dssl.client.models.AlarmModel
import dssl.client.models.AlarmStatus
import dssl.client.models.CategoryDiffModel
import dssl.client.models.CategoryModel
import dssl.client.models.ImageContent
import dssl.client.models.P2PChannelContent
import dssl.client.models.TrassirChannelContent

/**
 * Keeps only the last alarm's id. The muted flag is left to the entity's default, and
 * saveCategories copies the stored flag over it for existing categories.
 */
private fun CategoryModel.toEntity() = CategoryEntity(
    id = id,
    name = name,
    description = description,
    unreadCount = unreadCount,
    unprocessedCount = unprocessedCount,
    lastAlarmId = lastAlarm?.id
)

/**
 * A null field in the diff leaves the stored value as it is. For example, a diff with only
 * unreadCount = 3 changes that one column, and isMuted and lastAlarmId always come through the
 * copy unchanged.
 */
internal fun CategoryEntity.updatedBy(model: CategoryDiffModel) = copy(
    name = model.name ?: name,
    description = model.description ?: description,
    unreadCount = model.unreadCount ?: unreadCount,
    unprocessedCount = model.unprocessedCount ?: unprocessedCount
)

/**
 * Contents are not part of the alarm row; saveAlarms stores them in their own tables.
 */
private fun AlarmModel.toEntity() = AlarmEntity(
    id = id,
    categoryId = categoryId,
    primaryAccount = primaryAccount,
    createdTimestampMicros = createdTimestampMicros,
    utcOffsetMinutes = utcOffsetMinutes,
    deviceGuid = deviceGuid,
    deviceName = deviceName,
    deviceType = deviceType,
    description = description,
    priority = priority,
    processingInfo = toProcessingInfo(),
    isLiveMode = isLiveMode,
    reviewerComment = reviewerComment
)

/**
 * An alarm that comes without a status is stored as New.
 */
private fun AlarmModel.toProcessingInfo() = AlarmProcessingInfo(
    isConfirmable = isConfirmable,
    status = status ?: AlarmStatus.New,
    reviewInfo = toReviewInfo()
)

/**
 * Review info needs both parts. A reviewer with a null timestamp, or the other way round, gives no
 * review at all.
 */
private fun AlarmModel.toReviewInfo() = if (reviewer != null && reviewTimestampMicros != null)
    AlarmReviewInfo(
        reviewer = reviewer,
        reviewTimestampMicros = reviewTimestampMicros
    )
else
    null

/**
 * The content id becomes the row id, and the owning alarm's id is passed in because the row links
 * to it.
 */
private fun ImageContent.toEntity(alarmId: Long) = ImageContentEntity(
    id = contentId,
    alarmId = alarmId,
    previewUrl = previewUrl,
    thumbnailUrl = thumbnailUrl,
    imageUrl = imageUrl
)

private fun TrassirChannelContent.toEntity(alarmId: Long) = TrassirChannelContentEntity(
    id = contentId,
    alarmId = alarmId,
    previewUrl = previewUrl,
    thumbnailUrl = thumbnailUrl,
    serverGuid = serverGuid,
    channelGuid = channelGuid,
    name = name
)

private fun P2PChannelContent.toEntity(alarmId: Long) = P2PChannelContentEntity(
    id = contentId,
    alarmId = alarmId,
    previewUrl = previewUrl,
    thumbnailUrl = thumbnailUrl,
    channelGuid = channelGuid,
    hub = hub,
    name = name
)

/**
 * The work id is dropped, and alarmId becomes the update's id.
 */
internal fun PendingAlarmUpdateEntity.toStatusUpdate() = AlarmStatusUpdate(
    id = alarmId,
    status = status,
    reviewInfo = reviewInfo
)

/**
 * Strictly earlier, so equal timestamps give false in both directions.
 */
internal fun AlarmReviewInfo.isEarlier(other: AlarmReviewInfo) =
    reviewTimestampMicros < other.reviewTimestampMicros

/**
 * Categories and alarms as the cloud reports them, with the reviews made on the device that the
 * cloud has not confirmed yet.
 */
@Dao
abstract class AlarmsDao {

    /**
     * Null means not stored. saveCategories uses this to choose between insert and update, and
     * applyCategoryDiff uses it to skip.
     */
    @Query("SELECT * FROM categories WHERE id = :id")
    protected abstract fun getCategory(id: Long): CategoryEntity?

    @Query("SELECT * FROM categories ORDER BY id")
    protected abstract fun getCategoryEntities(): List<CategoryEntity>

    /**
     * getCategories keys these rows by category id.
     */
    @Query("SELECT * FROM last_alarms")
    protected abstract fun getLastAlarms(): List<LastAlarmView>

    /**
     * Uses Room's default abort strategy, so inserting an existing id throws; saveCategories only
     * calls it after finding no stored row.
     */
    @Insert
    protected abstract fun insertCategory(category: CategoryEntity)

    /**
     * Matches by primary key, so a row that is not stored is left unchanged.
     */
    @Update
    protected abstract fun updateCategory(category: CategoryEntity)

    /**
     * Changes only the muted column; an unknown id matches no row.
     */
    @Query("UPDATE categories SET muted = :isMuted WHERE id = :id")
    abstract fun setMuted(id: Long, isMuted: Boolean)

    /**
     * A stored category is updated in place, so it keeps its alarms (a replace would delete them
     * through the foreign key) and its muted flag. A new category starts unmuted.
     */
    @Transaction
    open fun saveCategories(categories: List<CategoryModel>) {
        for (category in categories) {
            // The lookup runs inside the transaction, so the choice between insert and update
            // rests on the same state the write sees.
            val stored = getCategory(category.id)
            if (stored == null) {
                insertCategory(category.toEntity())
            } else {
                // Everything except the muted flag comes from the model, lastAlarmId included.
                updateCategory(category.toEntity().copy(isMuted = stored.isMuted))
            }
        }
    }

    /**
     * Does nothing when the category is not stored.
     */
    @Transaction
    open fun applyCategoryDiff(id: Long, diff: CategoryDiffModel) {
        // updatedBy keeps every field the diff leaves null.
        getCategory(id)?.let { updateCategory(it.updatedBy(diff)) }
    }

    /**
     * Each category comes with the latest alarm stored for it, if any.
     */
    @Transaction
    open fun getCategories(): List<AlarmCategory> {
        // If the view returns several rows for one category, associateBy keeps the last one. A
        // category with no row gets a null lastAlarm.
        val lastAlarms = getLastAlarms().associateBy { it.categoryId }
        return getCategoryEntities().map {
            // Unread count and description are not carried into AlarmCategory.
            AlarmCategory(it.id, it.name, it.unprocessedCount, it.isMuted, lastAlarms[it.id])
        }
    }

    /**
     * SQLite's REPLACE deletes the conflicting row before inserting, and that delete is what
     * cascades to the contents.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertAlarms(alarms: List<AlarmEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertImages(images: List<ImageContentEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertTrassirChannels(channels: List<TrassirChannelContentEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertP2PChannels(channels: List<P2PChannelContentEntity>)

    /**
     * Replacing a stored alarm deletes its old contents through the foreign key, so an alarm keeps
     * only the contents it comes with. Its category must be stored already.
     */
    @Transaction
    open fun saveAlarms(alarms: List<AlarmModel>) {
        // Alarms go in first. If contents were inserted before an alarm was replaced, the cascade
        // would delete them along with the alarm's old contents.
        insertAlarms(alarms.map { it.toEntity() })
        for (alarm in alarms) {
            // An alarm with no images gives an empty list, which inserts nothing.
            insertImages(alarm.images.map { it.toEntity(alarm.id) })
            insertTrassirChannels(alarm.trassirChannels.map { it.toEntity(alarm.id) })
            insertP2PChannels(alarm.p2pChannels.map { it.toEntity(alarm.id) })
        }
    }

    /**
     * Rows come from the view that merges pending updates, so status and review may differ from
     * the alarms table.
     */
    @Query("SELECT * FROM alarms_with_pending_updates WHERE id = :id")
    protected abstract fun getAlarmData(id: Long): AlarmWithPendingUpdatesView?

    @Query("SELECT * FROM alarms_with_pending_updates WHERE category_id = :categoryId ORDER BY id DESC")
    protected abstract fun getAlarmsData(categoryId: Long): List<AlarmWithPendingUpdatesView>

    /**
     * Content is loaded one alarm at a time, which costs three queries per alarm.
     */
    @Query("SELECT * FROM image_contents WHERE alarm_id = :alarmId")
    protected abstract fun getImages(alarmId: Long): List<ImageContentEntity>

    @Query("SELECT * FROM trassir_channel_contents WHERE alarm_id = :alarmId")
    protected abstract fun getTrassirChannels(alarmId: Long): List<TrassirChannelContentEntity>

    @Query("SELECT * FROM p2p_channel_contents WHERE alarm_id = :alarmId")
    protected abstract fun getP2PChannels(alarmId: Long): List<P2PChannelContentEntity>

    /**
     * Callers run this inside their own transactions, so an alarm row and its contents are read
     * from the same state.
     */
    private fun AlarmWithPendingUpdatesView.withContents() =
        Alarm(this, getImages(id), getTrassirChannels(id), getP2PChannels(id))

    /**
     * A pending update of the alarm overrides its status and review.
     */
    @Transaction
    open fun getAlarm(id: Long): Alarm? = getAlarmData(id)?.withContents()

    /**
     * Newest first, taking a greater id as newer.
     */
    @Transaction
    open fun getAlarms(categoryId: Long): List<Alarm> = getAlarmsData(categoryId).map { it.withContents() }

    /**
     * Replaces the pending update of the same alarm.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun addPendingUpdates(updates: List<PendingAlarmUpdateEntity>)

    /**
     * Rows are picked by the work id they were stored with.
     */
    @Query("SELECT * FROM pending_alarm_updates WHERE work_id = :workId")
    protected abstract fun getPendingUpdateEntities(workId: String): List<PendingAlarmUpdateEntity>

    /**
     * Returns an empty list when no update has this work id.
     */
    fun getPendingUpdates(workId: String): List<AlarmStatusUpdate> =
        getPendingUpdateEntities(workId).map { it.toStatusUpdate() }

    /**
     * An update for the same alarm stored later under another work id has replaced the older row,
     * so removing the older work id leaves the newer update in place.
     */
    @Query("DELETE FROM pending_alarm_updates WHERE work_id = :workId")
    abstract fun removePendingUpdates(workId: String)
}
