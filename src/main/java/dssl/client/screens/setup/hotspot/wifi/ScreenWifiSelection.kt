/*
 * Lists the Wi-Fi networks from a scan and lets the user pick one and type its password. It then
 * stores the choice in the hotspot flow's shared model and moves on to ScreenChooseHotspot.
 * Location permission is requested when missing, and a grant triggers a fresh scan.
 */
package dssl.client.screens.setup.hotspot.wifi

import android.Manifest
import android.net.wifi.ScanResult
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.material.textfield.TextInputLayout
import dssl.client.R
import dssl.client.extensions.isPermissionGranted
import dssl.client.extensions.parentFragmentViewModels
import dssl.client.network.wifi.ScanResultsLiveData
import dssl.client.screens.NestedScreen
import dssl.client.screens.Screen
import dssl.client.screens.setup.hotspot.HotspotSharedViewModel
import dssl.client.screens.setup.hotspot.ScreenChooseHotspot
import dssl.client.util.WiFiUtils

/**
 * The home network the camera is to join: one of the scanned networks, and its password.
 */
class ScreenWifiSelection : NestedScreen() {

    private val sharedModel: HotspotSharedViewModel by parentFragmentViewModels()
    /**
     * This is lazy because requireContext() only works once the fragment is attached, not at
     * construction.
     */
    private val scanResults by lazy { ScanResultsLiveData(requireContext()) }
    /**
     * This is registered as a field initialiser because activity result launchers must be
     * registered before the fragment is created.
     */
    private val requestLocation = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) scanResults.updateScanResults()
    }
    private var networks = emptyList<ScanResult>()

    init {
        sectionId = R.layout.screen_wifi_selection
        addFlag(Screen.ScreenFlag.NO_BOTTOM_BAR)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<ListView>(R.id.wifi_list)
        val continueButton = view.findViewById<Button>(R.id.wifi_continue)
        scanResults.observe(viewLifecycleOwner) { results ->
            networks = results.filter { it.SSID.isNotEmpty() }.distinctBy { it.SSID }
            list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice,
                networks.map { "${it.SSID} (${WiFiUtils.getSecurityType(it.capabilities).name})" })
            // Each new adapter needs a fresh selection, so continue stays disabled until an item
            // in the new list is clicked.
            continueButton.isEnabled = false
        }
        list.setOnItemClickListener { _, _, _, _ -> continueButton.isEnabled = true }
        continueButton.setOnClickListener {
            // The checked position indexes networks as they were built for the current adapter.
            // The password is read from its field at this moment.
            val network = networks[list.checkedItemPosition]
            sharedModel.ssid = network.SSID
            sharedModel.password = view.findViewById<TextInputLayout>(R.id.wifi_password).editText!!.text.toString()
            sharedModel.securityType = WiFiUtils.getSecurityType(network.capabilities)
            navigation.navigateTo(ScreenChooseHotspot.newInstance())
        }
        if (!requireContext().isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestLocation.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    override fun getScreenTitle(): String = getString(R.string.title_adding_camera)

    companion object {
        fun newInstance() = ScreenWifiSelection()
    }
}
