/*
 * Guides the user to join the camera's Wi-Fi hotspot from the system settings, then moves on to
 * the hotspot setup progress screen. The hint texts are built from the camera model name in the
 * shared view model. Pressing the Wi-Fi button opens the settings and swaps that button for the
 * continue button. Each return from the settings sets the trigger, and switchMap turns it into a
 * fresh ConnectionInfoLiveData whose updates enable continue and can move the screen on once. The
 * result callback sets isAutoMovePending and setupCamera clears it, so manual and automatic moves
 * share that once-per-return rule.
 */
package dssl.client.screens.setup.hotspot

import android.content.Intent
import android.net.wifi.SupplicantState
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.launch
import androidx.activity.result.registerForActivityResult
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import dssl.client.R
import dssl.client.extensions.parentFragmentViewModels
import dssl.client.network.wifi.ConnectionInfoLiveData
import dssl.client.screens.NestedScreen
import dssl.client.screens.Screen
import dssl.client.util.UtilsK
import java.util.Locale

class ScreenChooseHotspot : NestedScreen() {

    /**
     * Obtained the same way as in ScreenPrepareCamera, which reads the model name and feature
     * flags from it.
     */
    private val sharedModel: HotspotSharedViewModel by parentFragmentViewModels()
    /**
     * Carries no data; only the act of setting it matters. Until the first set, switchMap emits
     * nothing, so the continue button's enabled state is left as the layout defines it.
     */
    private val isUserReturnedTrigger = MutableLiveData<Unit>()
    /**
     * Guards against navigating again when later connection updates arrive after a move has
     * already happened.
     */
    private var isAutoMovePending = false
    /**
     * The callback runs on any return from the settings screen, whatever the result code. Setting
     * the trigger is what starts the connection watch below; each return allows one automatic move.
     */
    private val openWifiSettings = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        Intent(UtilsK.ACTION_WIFI_SETTINGS)
    ) {
        isAutoMovePending = true
        isUserReturnedTrigger.value = Unit
    }

    init {
        sectionId = R.layout.choose_hotspot
        addFlag(Screen.ScreenFlag.NO_BOTTOM_BAR)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The model name is upper-cased with Locale.US so the result does not depend on the device
        // language. For example, "tr-w2s1" is shown as "TR-W2S1*****".
        requireView().findViewById<TextView>(R.id.hotspot_name_hint).text =
            getString(
                R.string.hotspot_wifi_name_hint,
                sharedModel.cameraModelName.uppercase(Locale.US) + "*****",
                DEFAULT_HOTSPOT_PASSWORD
            )

        requireView().findViewById<TextView>(R.id.hotspot_flow_hint).text =
            getString(R.string.hotspot_flow_hint, getString(R.string.app_name))

        requireView().findViewById<Button>(R.id.go_to_wifi_button)
            .setOnClickListener {
                openWifiSettings.launch()
                // Continue appears at once, but only the connection observer enables it.
                requireView().findViewById<Button>(R.id.go_to_wifi_button).visibility = View.GONE
                requireView().findViewById<Button>(R.id.continue_button).visibility = View.VISIBLE
            }

        requireView().findViewById<Button>(R.id.continue_button).apply {
            setOnClickListener {
                setupCamera()
            }
        }

        requireView().findViewById<Button>(R.id.no_hotspot_button)
            .setOnClickListener {
                navigation.navigateBackTo(ScreenPrepareCamera::class.java)
            }

        // Once the user is back from the Wi-Fi settings, watch the connection state
        isUserReturnedTrigger.switchMap {
            // A new source is built for each return, and switchMap stops observing the previous
            // one.
            ConnectionInfoLiveData(requireContext())
        }.observe(viewLifecycleOwner) { wifiInfo ->
            val connected = wifiInfo.supplicantState == SupplicantState.COMPLETED &&
                    wifiInfo.ipAddress != 0
            requireView().findViewById<Button>(R.id.continue_button).isEnabled = connected
            if (requireView().findViewById<Button>(R.id.continue_button).isEnabled) {
                // Quotes are stripped only when present at both ends. For example,
                // "\"TR-W2S1ABCDE\"" becomes TR-W2S1ABCDE, which starts with the model name
                // TR-W2S1.
                val ssid = wifiInfo.ssid.removeSurrounding("\"")
                // The screen moves on by itself only when the network looks like the camera's
                // hotspot, and only once per return from the settings. Otherwise, the user must
                // press continue.
                if (isAutoMovePending && ssid.startsWith(sharedModel.cameraModelName, ignoreCase = true)) {
                    setupCamera()
                }
            }
        }
    }

    override fun getScreenTitle(): String = getString(R.string.title_adding_camera)

    private fun setupCamera() {
        // Cleared before navigating so that a later connection update cannot push the progress
        // screen a second time.
        isAutoMovePending = false
        navigation.navigateTo(ScreenHotspotSetupProgress.newInstance())
    }

    companion object {
        fun newInstance() = ScreenChooseHotspot()

        private const val DEFAULT_HOTSPOT_PASSWORD = "12345678"
    }
}
