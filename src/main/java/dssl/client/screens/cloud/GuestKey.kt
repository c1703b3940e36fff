/*
 * Kotlinx-serializable immutable pair of two strings, with generated equals, hashCode and copy.
 */
package dssl.client.screens.cloud

import kotlinx.serialization.Serializable

@Serializable
data class GuestKey (val d: String, val r: String)
