/*
 * A WPA or WPA2 protocol, each carrying the set of encryption types it offers, or Unknown.
 */
package dssl.client.network.wifi

sealed class ProtocolType(val name : String) {
  data class WPA(val encryptionTypes : Set<EncryptionType>) : ProtocolType("WPA")
  data class WPA2(val encryptionTypes: Set<EncryptionType>) : ProtocolType("WPA2")
  object Unknown : ProtocolType("?")

  override fun toString(): String {
    return name
  }
}
