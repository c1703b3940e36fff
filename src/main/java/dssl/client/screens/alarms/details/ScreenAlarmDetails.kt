/*
 * Details screen for one alarm, keyed by a long id that is kept in the fragment arguments and
 * shown through alarm_label in a TextView root.
 */
package dssl.client.screens.alarms.details

import android.os.Bundle
import android.view.View
import android.widget.TextView
import dssl.client.R
import dssl.client.screens.Screen

class ScreenAlarmDetails : Screen() {

    init {
        setSectionId(R.layout.screen_alarm_details)
    }

    override fun getScreenTitle(): String = getString(R.string.title_alarm_details)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The root view is cast to a TextView, so the layout must have one at its root; a missing
        // id reads as 0.
        super.onViewCreated(view, savedInstanceState)
        (view as TextView).text = getString(R.string.alarm_label, requireArguments().getLong(ARG_ALARM_ID))
    }

    companion object {
        private const val ARG_ALARM_ID = "alarm_id"

        fun newInstance(alarmId: Long) = ScreenAlarmDetails().apply {
            requireArguments().putLong(ARG_ALARM_ID, alarmId)
        }
    }
}
