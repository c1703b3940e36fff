/*
 * Shows the name of the channels group it was given, formatted with the group_label string.
 * newInstance puts the group into the fragment arguments and onViewCreated reads it back, so the
 * group survives fragment recreation.
 */
package dssl.client.channelsgroup.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import dssl.client.R
import dssl.client.channelsgroup.model.ChannelsGroup
import dssl.client.screens.Screen

class ScreenChannelsGroup : Screen() {

    init {
        setSectionId(R.layout.screen_channels_group)
    }

    override fun getScreenTitle(): String = getString(R.string.title_channels_group)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast needs a ChannelsGroup stored under ARG_GROUP; a missing argument or any other
        // type throws.
        val group = requireArguments().getSerializable(ARG_GROUP) as ChannelsGroup
        (view as TextView).text = getString(R.string.group_label, group.name)
    }

    companion object {
        private const val ARG_GROUP = "channels_group"

        fun newInstance(group: ChannelsGroup) = ScreenChannelsGroup().apply {
            requireArguments().putSerializable(ARG_GROUP, group)
        }
    }
}
