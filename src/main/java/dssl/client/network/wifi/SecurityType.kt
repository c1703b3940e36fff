/*
 * A Wi-Fi security kind: open, WEP, PSK with the set of protocols it uses, or Unknown.
 */
package dssl.client.network.wifi

sealed class SecurityType(val name : String) {
  object None : SecurityType("None")
  object WEP : SecurityType("WEP")
  data class PSK (val protocolTypes : Set<ProtocolType>) : SecurityType("PSK")
  object Unknown : SecurityType("?")

  override fun toString(): String {
    return name
  }
}
