package dssl.client.models

/**
 * A channel reached through a P2P hub, linked to an alarm.
 */
class P2PChannelContent(
    val contentId: String,
    val previewUrl: String?,
    val thumbnailUrl: String?,
    val channelGuid: String,
    val hub: String?,
    val name: String?
)
