package dssl.client.util

import android.content.Context
import android.net.wifi.WifiManager
import dssl.client.MainActivity
import dssl.client.network.wifi.EncryptionType
import dssl.client.network.wifi.ProtocolType
import dssl.client.network.wifi.SecurityType

/**
 * Wi-Fi networks as the AirLink broadcast and the hotspot setup describe them.
 */
object WiFiUtils {
    /** The auth modes of the AirLink device library: none fits the network. */
    const val AuthModeUndefined: Byte = -1
    private const val AuthModeOpen: Byte = 0
    private const val AuthModeShared: Byte = 1
    private const val AuthModeWPAPSK: Byte = 4
    private const val AuthModeWPA2PSK: Byte = 7
    private const val AuthModeWPA1PSKWPA2PSK: Byte = 9

    /**
     * The auth mode of the network with this SSID among the last scan results; undefined when it
     * is not among them or its security is neither open, WEP nor a pre-shared key.
     */
    @JvmStatic
    fun getAuthTypeBySsid(ssid: String): Byte {
        val wifiManager = MainActivity.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val result = wifiManager.scanResults.firstOrNull { it.SSID == ssid } ?: return AuthModeUndefined
        return when (val security = getSecurityType(result.capabilities)) {
            SecurityType.None -> AuthModeOpen
            SecurityType.WEP -> AuthModeShared
            is SecurityType.PSK -> {
                val wpa = security.protocolTypes.any { it is ProtocolType.WPA }
                val wpa2 = security.protocolTypes.any { it is ProtocolType.WPA2 }
                if (wpa && wpa2) AuthModeWPA1PSKWPA2PSK else if (wpa2) AuthModeWPA2PSK else AuthModeWPAPSK
            }
            SecurityType.Unknown -> AuthModeUndefined
        }
    }

    /**
     * Reads a scan result's capabilities, e.g. "[WPA-PSK-TKIP+CCMP][WPA2-PSK-CCMP][ESS]" (RSN is
     * WPA2): a key management other than PSK makes the security Unknown.
     */
    @JvmStatic
    fun getSecurityType(capabilities: String): SecurityType {
        if (capabilities.contains("WEP")) return SecurityType.WEP
        val groups = Regex("\\[([^]]*)]").findAll(capabilities).map { it.groupValues[1].split('-') }
            .filter { it[0] == "WPA" || it[0] == "WPA2" || it[0] == "RSN" }.toList()
        if (groups.isEmpty()) return SecurityType.None
        if (groups.any { it.getOrNull(1) != "PSK" }) return SecurityType.Unknown
        return SecurityType.PSK(groups.map { group ->
            val encryption = group.getOrNull(2)?.split('+')?.map { EncryptionType.valueOf(it) }?.toSet() ?: emptySet()
            if (group[0] == "WPA") ProtocolType.WPA(encryption) else ProtocolType.WPA2(encryption)
        }.toSet())
    }
}
