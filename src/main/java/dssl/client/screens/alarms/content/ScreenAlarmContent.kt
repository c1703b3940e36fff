/*
 * Shows one content item of an alarm, identified by the alarm's id and the item's index, both kept
 * as fragment arguments.
 */
package dssl.client.screens.alarms.content

import android.os.Bundle
import android.view.View
import android.widget.TextView
import dssl.client.R
import dssl.client.db.data.alarms.Alarm
import dssl.client.screens.Screen

class ScreenAlarmContent : Screen() {

    init {
        setSectionId(R.layout.screen_alarm_content)
    }

    override fun getScreenTitle(): String = getString(R.string.title_alarm_content)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both values are formatted into alarm_content_label in the root view, which must be a
        // TextView; a missing key reads as 0.
        val args = requireArguments()
        (view as TextView).text = getString(R.string.alarm_content_label, args.getLong(ARG_ALARM_ID), args.getInt(ARG_INDEX))
    }

    companion object {
        private const val ARG_ALARM_ID = "alarm_id"
        private const val ARG_INDEX = "content_index"

        /** An alarm does not go into a Bundle, so its id is kept. */
        fun newInstance(alarm: Alarm, contentIndex: Int) = ScreenAlarmContent().apply {
            requireArguments().putLong(ARG_ALARM_ID, alarm.id)
            // The index is stored as given, with no range check.
            requireArguments().putInt(ARG_INDEX, contentIndex)
        }
    }
}
