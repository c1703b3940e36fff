package dssl.client.screens

import android.os.Bundle
import android.view.View
import android.widget.TextView
import dssl.client.R
import dssl.client.restful.ChannelId

class ScreenVideoPager : Screen() {

    /** The channel a pager was opened at, kept by the screen history for the wall. */
    class State(val channelId: ChannelId)

    init {
        setSectionId(R.layout.screen_video_pager)
    }

    override fun getScreenTitle(): String = getString(R.string.title_video_pager)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ids = requireArguments().getParcelableArray(ARG_CHANNEL_IDS)!!
        val start = requireArguments().getInt(ARG_START_INDEX)
        (view as TextView).text = getString(R.string.video_pager_label, (ids[start] as ChannelId).id, start + 1, ids.size)
    }

    companion object {
        private const val ARG_CHANNEL_IDS = "channel_ids"
        private const val ARG_START_INDEX = "start_index"
        private const val ARG_ANIMATE_HAMBURGER = "animate_hamburger_on_dismiss"

        fun newInstance(channelIds: Array<ChannelId>, startIndex: Int, animateHamburgerOnDismiss: Boolean) = ScreenVideoPager().apply {
            requireArguments().putParcelableArray(ARG_CHANNEL_IDS, channelIds)
            requireArguments().putInt(ARG_START_INDEX, startIndex)
            requireArguments().putBoolean(ARG_ANIMATE_HAMBURGER, animateHamburgerOnDismiss)
        }
    }
}
