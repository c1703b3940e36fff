/*
 * A closed set of Wi-Fi cipher names whose companion is a SealedStringSerializer; Unknown is left
 * out of values() and is what unknownValueOf returns for any string.
 */
package dssl.client.network.wifi

import dssl.client.serialization.SealedStringSerializer

sealed class EncryptionType(val name : String) {
  object None : EncryptionType("None")
  object TKIP : EncryptionType("TKIP")
  object CCMP : EncryptionType("CCMP")
  object Unknown : EncryptionType("?")

  companion object : SealedStringSerializer<EncryptionType>("EncryptionType") {
    override fun values(): Array<EncryptionType> = arrayOf(None, TKIP, CCMP)

    override fun unknownValueOf(string: String) = Unknown
  }

  override fun toString(): String {
    return name
  }
}
