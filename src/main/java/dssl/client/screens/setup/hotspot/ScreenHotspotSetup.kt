/*
 * Hosts the hotspot flow's screens in its own child container, starting at ScreenPrepareCamera,
 * and hides the bottom bar while the flow runs.
 */
package dssl.client.screens.setup.hotspot

import android.os.Bundle
import android.view.View
import dssl.client.R
import dssl.client.navigation.NestedNavigation
import dssl.client.screens.NestedScreen
import dssl.client.screens.Screen

/**
 * The hotspot flow's parent: its screens run in its container and share its
 * HotspotSharedViewModel, made from its arguments.
 */
class ScreenHotspotSetup : NestedScreen() {

    init {
        sectionId = R.layout.screen_hotspot_setup
        addFlag(Screen.ScreenFlag.NO_BOTTOM_BAR)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On recreation the child fragment manager restores the flow's screens itself, so the
        // first screen is pushed only when none exist yet.
        if (childFragmentManager.fragments.isEmpty()) {
            NestedNavigation(childFragmentManager, R.id.hotspot_container).navigateTo(ScreenPrepareCamera.newInstance())
        }
    }

    override fun getScreenTitle(): String = getString(R.string.title_adding_camera)

    /**
     * Back steps through the flow's own screens before it leaves the flow.
     */
    override fun performInnerBackPressed(): Boolean {
        // With one entry or fewer, returning false lets the outer navigation handle back and leave
        // the flow. Otherwise the latest flow step is popped.
        if (childFragmentManager.backStackEntryCount <= 1) {
            return false
        }
        childFragmentManager.popBackStack()
        return true
    }

    companion object {
        /**
         * HotspotSharedViewModel reads its camera facts from saved state under these keys.
         */
        const val ARG_MODEL = "camera_model"
        const val ARG_SPEAKER = "has_speaker"
        const val ARG_LED_INDICATOR = "has_led_indicator"

        @JvmStatic
        fun newInstance(model: String, hasSpeaker: Boolean, hasLedIndicator: Boolean) = ScreenHotspotSetup().apply {
            requireArguments().putString(ARG_MODEL, model)
            requireArguments().putBoolean(ARG_SPEAKER, hasSpeaker)
            requireArguments().putBoolean(ARG_LED_INDICATOR, hasLedIndicator)
        }
    }
}
