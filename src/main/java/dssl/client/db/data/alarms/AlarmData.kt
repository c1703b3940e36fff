/*
 * A read-only view of one alarm row that AlarmWithPendingUpdatesView implements. Through it,
 * callers see a review still waiting for the cloud in processingInfo instead of the stored one.
 */
package dssl.client.db.data.alarms

import dssl.client.models.AlarmPriority
import dssl.client.models.DeviceType

/**
 * The stored fields of an alarm, without its contents. Timestamps are in microseconds.
 */
interface AlarmData {
    val id: Long
    val categoryId: Long
    val primaryAccount: String
    val createdTimestampMicros: Long
    val utcOffsetMinutes: Int
    val deviceGuid: String
    val deviceName: String?
    val deviceType: DeviceType?
    val description: String?
    val priority: AlarmPriority?
    val isLiveMode: Boolean
    val reviewerComment: String?
    val processingInfo: AlarmProcessingInfo
}
