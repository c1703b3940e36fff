/*
 * Shows a channel's setup page: its label and, for cloud cameras only, a button that opens the
 * publishing screen. The channel id and an optional default page arrive as arguments from
 * newInstance. When the default is PUBLISH, the screen forwards straight to publishing, and does
 * so only once.
 */
package dssl.client.screens.cloudchannel

import android.os.Bundle
import android.view.View
import android.widget.TextView
import dssl.client.R
import dssl.client.restful.ChannelId
import dssl.client.screens.NestedScreen
import dssl.client.screens.cloudchannel.publish.PublishCameraView

class ScreenChannelSetup : NestedScreen() {

    /** The channel's settings pages, one of which the screen may open at. */
    enum class ChannelSettingsScreens { INFO, TARIFF, HEALTH, PUBLISH }

    init {
        setSectionId(R.layout.screen_channel_setup)
    }

    override fun getScreenTitle(): String = getString(R.string.title_channel_setup)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the arguments hold no channel id, and only newInstance puts one there.
        val channelId = requireArguments().getParcelable<ChannelId>(ARG_CHANNEL_ID)!!
        view.findViewById<TextView>(R.id.channel_setup_label)!!.text = getString(R.string.channel_label, channelId.id)
        // Only a cloud camera's channel can be published.
        view.findViewById<View>(R.id.channel_setup_publish)!!.apply {
            visibility = if (channelId.fromCloudCamera) View.VISIBLE else View.GONE
            setOnClickListener { navigation.navigateTo(PublishCameraView.newInstance(channelId)) }
        }
        // This runs only on a fresh creation, never after a restore, and only PUBLISH is acted on.
        // The argument is removed before navigating because returning from publishing creates this
        // view again with no saved state, and the forward would otherwise repeat.
        if (savedInstanceState == null && channelId.fromCloudCamera
            && requireArguments().getSerializable(ARG_DEFAULT_SCREEN) == ChannelSettingsScreens.PUBLISH) {
            requireArguments().remove(ARG_DEFAULT_SCREEN)
            navigation.navigateTo(PublishCameraView.newInstance(channelId))
        }
    }

    companion object {
        private const val ARG_CHANNEL_ID = "channel_id"
        private const val ARG_DEFAULT_SCREEN = "default_screen"

        fun newInstance(channelId: ChannelId, defaultScreen: ChannelSettingsScreens?) = ScreenChannelSetup().apply {
            requireArguments().putParcelable(ARG_CHANNEL_ID, channelId)
            requireArguments().putSerializable(ARG_DEFAULT_SCREEN, defaultScreen)
        }
    }
}
