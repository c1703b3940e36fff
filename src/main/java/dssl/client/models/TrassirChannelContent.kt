package dssl.client.models

/**
 * A channel of a video server linked to an alarm.
 */
class TrassirChannelContent(
    val contentId: String,
    val previewUrl: String?,
    val thumbnailUrl: String?,
    val serverGuid: String,
    val channelGuid: String,
    val name: String?
)
