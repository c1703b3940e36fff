/*
 * Serializable share record; the JSON key home_node maps to node, alongside owner.
 */
package dssl.client.screens.cloud

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Share(
    @SerialName("home_node") val node: String,
    val owner: String,
)
