/*
 * Registration forms screen: it only sets its layout and title, with no arguments to pass.
 */
package dssl.client.screens.cloud

import dssl.client.R
import dssl.client.screens.Screen

class ScreenCloudRegistrationForms : Screen() {

    init {
        setSectionId(R.layout.screen_cloud_registration_forms)
    }

    override fun getScreenTitle(): String = getString(R.string.title_cloud_registration_forms)

    companion object {
        fun newInstance() = ScreenCloudRegistrationForms()
    }
}
