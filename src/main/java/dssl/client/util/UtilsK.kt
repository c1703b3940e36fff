package dssl.client.util

/**
 * Small constants shared by Java and Kotlin screens.
 */
object UtilsK {
    /** the system's Wi-Fi settings screen (android.provider.Settings.ACTION_WIFI_SETTINGS) */
    const val ACTION_WIFI_SETTINGS = android.provider.Settings.ACTION_WIFI_SETTINGS
}
