/*
 * Shows the label of the channel whose id newInstance stored. The layout's root view must be a
 * TextView, since onViewCreated casts the whole view to one and sets its text.
 */
package dssl.client.screens.cloudchannel.history

import android.os.Bundle
import android.view.View
import android.widget.TextView
import dssl.client.R
import dssl.client.restful.ChannelId
import dssl.client.screens.Screen

class HealthHistoryTableView : Screen() {

    init {
        setSectionId(R.layout.screen_health_history)
    }

    override fun getScreenTitle(): String = getString(R.string.title_health_history)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the arguments hold no channel id, and only newInstance puts one there.
        val channelId = requireArguments().getParcelable<ChannelId>(ARG_CHANNEL_ID)!!
        (view as TextView).text = getString(R.string.channel_label, channelId.id)
    }

    companion object {
        private const val ARG_CHANNEL_ID = "channel_id"

        fun newInstance(channelId: ChannelId) = HealthHistoryTableView().apply {
            requireArguments().putParcelable(ARG_CHANNEL_ID, channelId)
        }
    }
}
