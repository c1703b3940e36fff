package dssl.client.screens.cloudchannel

import android.os.Bundle
import android.view.View
import android.widget.TextView
import dssl.client.R
import dssl.client.restful.ChannelId
import dssl.client.screens.Screen

class ScreenChannelSetup : Screen() {

    /** The channel's settings pages, one of which the screen may open at. */
    enum class ChannelSettingsScreens { INFO, TARIFF, HEALTH }

    init {
        setSectionId(R.layout.screen_channel_setup)
    }

    override fun getScreenTitle(): String = getString(R.string.title_channel_setup)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val channelId = requireArguments().getParcelable<ChannelId>(ARG_CHANNEL_ID)!!
        (view as TextView).text = getString(R.string.channel_label, channelId.id)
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
