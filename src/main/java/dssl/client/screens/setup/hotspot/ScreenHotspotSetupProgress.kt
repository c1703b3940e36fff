/*
 * Finishes the hotspot flow. It finds the camera's address, reads the camera's XML description,
 * posts the home network taken from the shared model, and reports success or failure in a status
 * text. The network work runs on the IO dispatcher inside the view's lifecycle scope, so it is
 * cancelled along with the view. On success, the camera's name and MAC address go into a
 * CameraAddedViewModel held by this screen's ViewModelProvider.
 */
package dssl.client.screens.setup.hotspot

import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import androidx.core.content.getSystemService
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.work.WorkManager
import dssl.client.R
import dssl.client.TrassirApp
import dssl.client.extensions.parentFragmentViewModels
import dssl.client.restful.Camera
import dssl.client.screens.NestedScreen
import dssl.client.screens.Screen
import dssl.client.screens.setup.CameraAddedViewModel
import dssl.client.screens.setup.CameraAddedViewModel_Factory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.simpleframework.xml.core.Persister
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The last step of the hotspot flow: with the phone on the camera's hotspot, it reads the camera's
 * description and sends the camera the home network; the camera added is a CameraAddedViewModel.
 */
class ScreenHotspotSetupProgress : NestedScreen() {

    private val sharedModel: HotspotSharedViewModel by parentFragmentViewModels()

    init {
        sectionId = R.layout.screen_hotspot_setup_progress
        addFlag(Screen.ScreenFlag.NO_BOTTOM_BAR)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val status = view.findViewById<TextView>(R.id.hotspot_setup_status)
        // On the camera's hotspot the camera is the gateway, unless the setting names it.
        val address = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString(PREFERENCE_KEY_CAMERA_ADDRESS, null)
            ?: Formatter.formatIpAddress(requireContext().applicationContext.getSystemService<WifiManager>()!!.dhcpInfo.gateway)
        // Each value is URL-encoded and the pairs are joined with &. For example, ssid "My Net",
        // password "p&q" and Unknown security give ssid=My+Net&password=p%26q&security=Unknown.
        val form = listOf("ssid" to sharedModel.ssid, "password" to sharedModel.password, "security" to sharedModel.securityType.name)
            .joinToString("&") { (key, value) -> key + "=" + URLEncoder.encode(value, "UTF-8") }
        viewLifecycleOwner.lifecycleScope.launch {
            // Any exception in setupCamera, whether from connecting, parsing or a non-200 reply,
            // becomes null and so leads to the failure text.
            val camera = withContext(Dispatchers.IO) { runCatching { setupCamera(address, form) }.getOrNull() }
            view.findViewById<View>(R.id.hotspot_setup_progress).visibility = View.GONE
            if (camera == null) {
                status.setText(R.string.hotspot_setup_failed)
                return@launch
            }
            val app = TrassirApp.getInstance().appComponent
            // The factory runs only if this screen holds no CameraAddedViewModel yet. If one
            // already exists, the earlier model is returned and this run's camera is not used.
            val added = ViewModelProvider(this@ScreenHotspotSetupProgress, object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(CameraAddedViewModel_Factory.newInstance(
                    camera.name, camera.macAddress, false, app.cloud, app.settings, WorkManager.getInstance(requireContext())))!!
            }).get(CameraAddedViewModel::class.java)
            status.text = getString(R.string.camera_added, added.cameraName, added.cameraId)
        }
    }

    private fun setupCamera(address: String, form: String): Camera {
        // The description is read before anything is sent, so a camera whose description cannot be
        // read or parsed is never sent the network.
        val camera = URL("http://$address/description.xml").openStream().use { Persister().read(Camera::class.java, it) }
        val connection = URL("http://$address/wifi").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.outputStream.use { it.write(form.toByteArray()) }
            // check throws IllegalStateException on any other status, and the finally block still
            // disconnects.
            check(connection.responseCode == HttpURLConnection.HTTP_OK)
        } finally {
            connection.disconnect()
        }
        return camera
    }

    override fun getScreenTitle(): String = getString(R.string.title_adding_camera)

    companion object {
        /** host:port of the camera on its hotspot. */
        const val PREFERENCE_KEY_CAMERA_ADDRESS = "preference_key_hotspot_camera_address"

        fun newInstance() = ScreenHotspotSetupProgress()
    }
}
