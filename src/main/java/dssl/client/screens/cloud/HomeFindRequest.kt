/*
 * Serializable request holding one account string, encoded and decoded under the field name user
 * rather than account.
 */
package dssl.client.screens.cloud

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HomeFindRequest(
    @SerialName("user") val account: String,
)
