/*
 * Holds the hotspot flow's camera facts, read once from saved state, and the home network fields
 * that the flow's screens fill in.
 */
package dssl.client.screens.setup.hotspot

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import dssl.client.network.wifi.SecurityType

/**
 * What the screens of the hotspot flow share: the camera (from ScreenHotspotSetup's arguments)
 * and the home network it is to join.
 */
class HotspotSharedViewModel(state: SavedStateHandle) : ViewModel() {
    /**
     * This throws if the model argument is absent, while the speaker and LED flags default to
     * false.
     */
    val cameraModelName: String = state.get<String>(ScreenHotspotSetup.ARG_MODEL)!!
    val hasSpeaker: Boolean = state.get<Boolean>(ScreenHotspotSetup.ARG_SPEAKER) ?: false
    val hasLedIndicator: Boolean = state.get<Boolean>(ScreenHotspotSetup.ARG_LED_INDICATOR) ?: false

    /**
     * These stay empty and Unknown until ScreenWifiSelection stores the chosen network.
     * ScreenHotspotSetupProgress then reads them to build its form.
     */
    var ssid: String = ""
    var password: String = ""
    var securityType: SecurityType = SecurityType.Unknown
}
