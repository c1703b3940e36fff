/*
 * Registration step showing the email collected by the forms, which newInstance passes in as a
 * Serializable argument.
 */
package dssl.client.screens.cloud

import android.os.Bundle
import android.view.View
import android.widget.TextView
import dssl.client.R
import dssl.client.screens.Screen

class ScreenCloudRegistration : Screen() {

    init {
        setSectionId(R.layout.screen_cloud_registration)
    }

    override fun getScreenTitle(): String = getString(R.string.title_cloud_registration)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast fails if the argument is missing or of another type, so the screen must be made
        // through newInstance.
        val userData = requireArguments().getSerializable(ARG_USER_DATA) as CloudRegistrationUserData
        (view as TextView).text = getString(R.string.registration_label, userData.email)
    }

    companion object {
        private const val ARG_USER_DATA = "user_data"

        fun newInstance(userData: CloudRegistrationUserData) = ScreenCloudRegistration().apply {
            // Stored whole, so every field of the data must stay Serializable.
            requireArguments().putSerializable(ARG_USER_DATA, userData)
        }
    }
}
