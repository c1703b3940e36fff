/*
 * Setup screen with two entries: cloud sign-in and camera discovery. Its layout must hold both
 * buttons, since the lookups are asserted non-null and throw otherwise.
 */
package dssl.client.screens

import android.os.Bundle
import android.view.View
import dssl.client.R
import dssl.client.navigation.NavigationUtils
import dssl.client.navigation.NestedNavigation
import dssl.client.screens.setup.ScreenCameraDiscovery

/** The setup section: the cloud sign-in and adding a camera. */
class ScreenSetup : Screen() {

    init {
        setSectionId(R.layout.screen_setup)
    }

    override fun getScreenTitle(): String = getString(R.string.title_setup)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.setup_cloud_login)!!.setOnClickListener {
            navRoot.navigateTo(NavigationUtils.Destination.CloudLogin)
        }
        view.findViewById<View>(R.id.setup_add_camera)!!.setOnClickListener {
            // Unlike sign-in, which goes through the root navigation, discovery opens inside the
            // container this screen occupies.
            NestedNavigation(parentFragmentManager, id).navigateTo(ScreenCameraDiscovery.newInstance())
        }
    }

    companion object {
        fun newInstance() = ScreenSetup()
    }
}
