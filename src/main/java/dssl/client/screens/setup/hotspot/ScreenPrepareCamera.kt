/*
 * Shows the camera preparation step, then opens Wi-Fi selection. The body text depends on the
 * shared model's speaker and LED flags, and the picture and optional reset text depend on the
 * exact model name. The ready button is enabled only after a fixed delay, and pressing it
 * navigates to ScreenWifiSelection.
 */
package dssl.client.screens.setup.hotspot

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import dssl.client.R
import dssl.client.extensions.parentFragmentViewModels
import dssl.client.screens.NestedScreen
import dssl.client.screens.Screen
import dssl.client.screens.setup.hotspot.wifi.ScreenWifiSelection
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ScreenPrepareCamera : NestedScreen() {

    private val sharedModel: HotspotSharedViewModel by parentFragmentViewModels()

    init {
        sectionId = R.layout.screen_prepare_camera_setup
        addFlag(Screen.ScreenFlag.NO_BOTTOM_BAR)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Enable the "ready" button only after a short delay
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs in the view's lifecycle scope, so it is cancelled if the view is destroyed
            // before the delay ends. requireView is therefore never reached without a view.
            delay(SET_BUTTON_ENABLED_DELAY)
            requireView().findViewById<Button>(R.id.screen_prepare_camera_button).isEnabled = true
        }

        requireView().findViewById<TextView>(R.id.screen_prepare_camera_body).text =
            if (sharedModel.hasSpeaker) {
                getString(R.string.prepare_camera_body)
            } else if (sharedModel.hasLedIndicator) {
                getString(R.string.prepare_camera_body_with_led_indicator)
            } else {
                getString(R.string.prepare_camera_body_without_speaker)
            }


        requireView().findViewById<Button>(R.id.screen_prepare_camera_button).setOnClickListener {
            navigation.navigateTo(ScreenWifiSelection.newInstance())
        }

        requireView().findViewById<ImageView>(R.id.screen_prepare_camera_img)
            .setImageResource(getCameraFrameDrawableForModel(sharedModel.cameraModelName))

        getCameraResetTextForModel(sharedModel.cameraModelName)?.let { textRes ->
            requireView().findViewById<TextView>(R.id.reset_description).text = getString(textRes)
        }
    }

    override fun getScreenTitle(): String = getString(R.string.title_adding_camera)

    @DrawableRes
    private fun getCameraFrameDrawableForModel(modelName: String): Int {
        // The match is exact and case-sensitive, so a name differing only in case falls through to
        // the generic image. The v2 names reuse their base model's drawable.
        return when (modelName) {
            "TR-W2S1" -> R.drawable.camera_frame_trw2s1
            "TR-W2B5" -> R.drawable.camera_frame_trw2b5
            "TR-W2D5" -> R.drawable.camera_frame_trw2d5
            "TR-W2S1v2" -> R.drawable.camera_frame_trw2s1
            "TR-W2B5v2" -> R.drawable.camera_frame_trw2b5
            "TR-W2D5v2" -> R.drawable.camera_frame_trw2d5
            "TR-D2221WDIR4W", "TR-D2121CL3W", "TR-D2121IR3Wv3" -> R.drawable.camera_frame_bullet
            "TR-D8121IR2Wv3" -> R.drawable.camera_frame_trw2s1
            "TR-D7121IR1Wv3" -> R.drawable.camera_frame_cube
            "TR-D3121IR2Wv3" -> R.drawable.camera_frame_trw2d5_no_light
            else -> R.drawable.camera_setup_prepare_img
        }
    }

    @StringRes
    private fun getCameraResetTextForModel(modelName: String): Int? {
        // Returning null leaves the reset_description text as the layout defines it.
        return when (modelName) {
            "TR-D2221WDIR4W" -> R.string.prepare_camera_reset_description_bullet_camera
            "TR-D2121IR3Wv3" -> R.string.prepare_camera_reset_description_bullet_camera
            "TR-D2121CL3W" -> R.string.prepare_camera_reset_description_bullet_camera
            "TR-D7121IR1Wv3" -> R.string.prepare_camera_reset_description_cube_camera
            else -> null
        }
    }

    companion object {

        /**
         * Milliseconds, passed to delay before the ready button is enabled.
         */
        private const val SET_BUTTON_ENABLED_DELAY = 3000L

        @JvmStatic
        fun newInstance() = ScreenPrepareCamera()
    }
}
