/*
 * Alarm categories screen for one channel id, which newInstance stores as a string argument; the
 * view shows that id through channel_label.
 */
package dssl.client.screens.alarms.categories

import android.os.Bundle
import android.view.View
import android.widget.TextView
import dssl.client.R
import dssl.client.screens.Screen

class ScreenAlarmCategories : Screen() {

    init {
        setSectionId(R.layout.screen_alarm_categories)
    }

    override fun getScreenTitle(): String = getString(R.string.title_alarm_categories)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The root view of the layout is cast to a TextView below, so the layout must have a
        // TextView at its root.
        super.onViewCreated(view, savedInstanceState)
        (view as TextView).text = getString(R.string.channel_label, requireArguments().getString(ARG_CHANNEL_ID))
    }

    companion object {
        private const val ARG_CHANNEL_ID = "channel_id"

        fun newInstance(channelId: String) = ScreenAlarmCategories().apply {
            requireArguments().putString(ARG_CHANNEL_ID, channelId)
        }
    }
}
