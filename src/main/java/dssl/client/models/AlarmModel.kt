package dssl.client.models

/**
 * An alarm as the cloud reports it. status, reviewer and reviewTimestampMicros may be missing.
 * Timestamps are in microseconds.
 */
class AlarmModel(
    val id: Long,
    val categoryId: Long,
    val primaryAccount: String,
    val createdTimestampMicros: Long,
    val utcOffsetMinutes: Int,
    val deviceGuid: String,
    val deviceName: String?,
    val deviceType: DeviceType?,
    val description: String?,
    val priority: AlarmPriority?,
    val isLiveMode: Boolean,
    val reviewerComment: String?,
    val isConfirmable: Boolean,
    val status: AlarmStatus?,
    val reviewer: String?,
    val reviewTimestampMicros: Long?,
    val images: List<ImageContent> = emptyList(),
    val trassirChannels: List<TrassirChannelContent> = emptyList(),
    val p2pChannels: List<P2PChannelContent> = emptyList()
)
