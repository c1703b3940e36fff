/*
 * Alarm wraps one view row together with its stored contents and delegates the AlarmData members
 * to that row.
 */
package dssl.client.db.data.alarms

import dssl.client.db.entity.alarms.AlarmWithPendingUpdatesView
import dssl.client.db.entity.alarms.ImageContentEntity
import dssl.client.db.entity.alarms.P2PChannelContentEntity
import dssl.client.db.entity.alarms.ThumbnailContentEntity
import dssl.client.db.entity.alarms.TrassirChannelContentEntity
import dssl.client.models.AlarmPriority
import dssl.client.models.DeviceType

class Alarm(
    protected val alarmData: AlarmWithPendingUpdatesView,
    protected val images: List<ImageContentEntity>,
    protected val trassirChannels: List<TrassirChannelContentEntity>,
    protected val p2pChannels: List<P2PChannelContentEntity>
) : AlarmData by alarmData {

    /**
     * Returns three groups: images, an always-empty list, and P2P channels followed by Trassir
     * channels. A new list is built on every access.
     */
    val contents: List<List<ThumbnailContentEntity>>
        get() = listOf(
            images,
            emptyList(),
            listOf(p2pChannels, trassirChannels).flatten()
        )
}
