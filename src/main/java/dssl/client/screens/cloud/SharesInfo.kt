/*
 * Serializable guest key and Share list; null defaults let decoding succeed when either JSON key
 * is absent.
 */
package dssl.client.screens.cloud

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SharesInfo(
    @SerialName("guest_key") val guestKey: GuestKey? = null,
    val shares: List<Share>? = null,
)
