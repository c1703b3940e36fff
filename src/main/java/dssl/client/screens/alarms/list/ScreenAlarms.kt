/*
 * Alarm list for one category on one channel: the category id and the channel guid go into the
 * arguments and are both shown through alarms_label.
 */
package dssl.client.screens.alarms.list

import android.os.Bundle
import android.view.View
import android.widget.TextView
import dssl.client.R
import dssl.client.screens.Screen

class ScreenAlarms : Screen() {

    init {
        setSectionId(R.layout.screen_alarms)
    }

    override fun getScreenTitle(): String = getString(R.string.title_alarms)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The root must be a TextView; a missing category reads as 0 and a missing guid as null.
        val args = requireArguments()
        (view as TextView).text = getString(R.string.alarms_label, args.getLong(ARG_CATEGORY_ID), args.getString(ARG_CHANNEL_GUID))
    }

    companion object {
        private const val ARG_CATEGORY_ID = "alarm_category_id"
        private const val ARG_CHANNEL_GUID = "channel_guid"

        fun newInstance(alarmCategoryId: Long, channelGuid: String) = ScreenAlarms().apply {
            requireArguments().putLong(ARG_CATEGORY_ID, alarmCategoryId)
            requireArguments().putString(ARG_CHANNEL_GUID, channelGuid)
        }
    }
}
