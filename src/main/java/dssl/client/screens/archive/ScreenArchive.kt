package dssl.client.screens.archive

import android.os.Bundle
import android.view.View
import android.widget.TextView
import dssl.client.R
import dssl.client.restful.ChannelId
import dssl.client.screens.Screen

class ScreenArchive : Screen() {

    /** An archive left open in a section, kept by the screen history under the section. */
    class State {
        @JvmField var channelId: ChannelId? = null
        @JvmField var isHQ = false
        @JvmField var isHardware = false
    }

    init {
        setSectionId(R.layout.screen_archive)
    }

    override fun getScreenTitle(): String = getString(R.string.title_archive)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val channelId = requireArguments().getParcelable<ChannelId>(ARG_CHANNEL_ID)!!
        (view as TextView).text = getString(R.string.channel_label, channelId.id)
    }

    companion object {
        private const val ARG_CHANNEL_ID = "channel_id"
        private const val ARG_HQ = "hq"
        private const val ARG_HW = "hw"

        fun newInstance(channelId: ChannelId, hq: Boolean, hw: Boolean) = ScreenArchive().apply {
            requireArguments().putParcelable(ARG_CHANNEL_ID, channelId)
            requireArguments().putBoolean(ARG_HQ, hq)
            requireArguments().putBoolean(ARG_HW, hw)
        }
    }
}
