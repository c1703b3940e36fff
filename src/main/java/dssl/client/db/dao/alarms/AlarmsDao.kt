package dssl.client.db.dao.alarms

import dssl.client.db.data.alarms.AlarmProcessingInfo
import dssl.client.db.data.alarms.AlarmReviewInfo
import dssl.client.db.data.alarms.AlarmStatusUpdate
import dssl.client.db.entity.alarms.AlarmEntity
import dssl.client.db.entity.alarms.CategoryEntity
import dssl.client.db.entity.alarms.ImageContentEntity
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
 * Only the last alarm's id is stored, and it is null when there is no last alarm.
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
 * Each null field in the diff keeps the current value. lastAlarmId is never changed here.
 */
internal fun CategoryEntity.updatedBy(model: CategoryDiffModel) = copy(
    name = model.name ?: name,
    description = model.description ?: description,
    unreadCount = model.unreadCount ?: unreadCount,
    unprocessedCount = model.unprocessedCount ?: unprocessedCount
)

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
 * Alarms that arrive without a status are stored as New.
 */
private fun AlarmModel.toProcessingInfo() = AlarmProcessingInfo(
    isConfirmable = isConfirmable,
    status = status ?: AlarmStatus.New,
    reviewInfo = toReviewInfo()
)

/**
 * Review info is kept only when both reviewer and timestamp are present. Either one alone is
 * dropped.
 */
private fun AlarmModel.toReviewInfo() = if (reviewer != null && reviewTimestampMicros != null)
    AlarmReviewInfo(
        reviewer = reviewer,
        reviewTimestampMicros = reviewTimestampMicros
    )
else
    null

/**
 * The content id becomes the row id, and alarmId links the row to its parent alarm.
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

internal fun PendingAlarmUpdateEntity.toStatusUpdate() = AlarmStatusUpdate(
    id = alarmId,
    status = status,
    reviewInfo = reviewInfo
)

/**
 * Strict comparison, so two reviews with the same timestamp are not earlier than each other.
 */
internal fun AlarmReviewInfo.isEarlier(other: AlarmReviewInfo) =
    reviewTimestampMicros < other.reviewTimestampMicros
