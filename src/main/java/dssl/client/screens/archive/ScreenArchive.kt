/*
 * Archive screen for one channel. On view creation it records itself in the screen history under
 * its section, labels the channel, wires a zoomable timeline with a cursor and posts one request
 * for today's spans. The timeline's rect callback fills timelineRect, which the cursor reads on
 * every draw. The answer becomes Records handed to the timeline.
 */
package dssl.client.screens.archive

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import android.widget.TextView
import dssl.client.MainActivity
import dssl.client.R
import dssl.client.TrassirApp
import dssl.client.network.Response
import dssl.client.network.handlers.JsonResponseHandler
import dssl.client.restful.ChannelId
import dssl.client.screens.Screen
import dssl.client.util.Utils
import dssl.client.widgets.timeline.TimelineView
import org.json.JSONException
import org.json.JSONObject
import java.time.LocalDate

/**
 * A channel's archive: today's recorded spans of the channel, asked of its server once, on a
 * timeline; a tap on the timeline puts the cursor there. While open the screen is kept in the
 * screen history under its section, so the section opens it again; back forgets it.
 */
class ScreenArchive : Screen() {

    /** An archive left open in a section, kept by the screen history under the section. */
    class State {
        /**
         * The three fields mirror the arguments given to newInstance, so a section can open the
         * same archive again.
         */
        @JvmField var channelId: ChannelId? = null
        @JvmField var isHQ = false
        @JvmField var isHardware = false
    }

    private lateinit var timeline: TimelineView
    /**
     * Written by the timeline's rect callback and read when the cursor draws; it stays empty until
     * the first layout.
     */
    private val timelineRect = RectF()

    init {
        setSectionId(R.layout.screen_archive)
    }

    override fun getScreenTitle(): String = getString(R.string.title_archive)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val channelId = requireArguments().getParcelable<ChannelId>(ARG_CHANNEL_ID)!!
        // Replaces any state already kept for this section, every time the view is created.
        MainActivity.screen_history.archiveStates.put(screenSection, State().apply {
            this.channelId = channelId
            isHQ = requireArguments().getBoolean(ARG_HQ)
            isHardware = requireArguments().getBoolean(ARG_HW)
        })
        val settings = TrassirApp.getInstance().appComponent.settings
        view.findViewById<TextView>(R.id.archive_channel).text =
            getString(R.string.channel_label, settings.getChannel(channelId)?.name ?: channelId.id)

        timeline = view.findViewById(R.id.archive_timeline)
        // The timeline calls this listener from its first layout on, which comes after this.
        timeline.setTimelineChangeListener(object : TimelineView.OnTimelineChangeListener {
            override fun onRangeChanged(begin_seconds: Long, end_seconds: Long) {}
            override fun onTimelineRectChanged(new_rect: RectF) = timelineRect.set(new_rect)
        })
        timeline.setOnChangePositionListener { position -> timeline.setProgress(position, false) }
        timeline.addCursor(object : TimelineView.CursorIndicator {
            private val paint = Paint().apply { strokeWidth = Utils.pixelSizeFromDp(2f) }
            override fun onDrawOver(canvas: Canvas) {
                // Nothing is drawn until the timeline has a position.
                if (timeline.currentPosition == TimelineView.UNINITIALIZED) return
                // Linear map from seconds to pixels: with rect left 0 and width 1000, begin 0,
                // duration 86400 and position 43200, the line lands at x 500.
                val x = timelineRect.left + timelineRect.width() * (timeline.currentPosition - timeline.begin_seconds) / timeline.duration
                paint.color = timeline.cursorColor
                canvas.drawLine(x, timelineRect.top, x, timelineRect.bottom, paint)
            }
            override fun onSetSettled() {}
            override fun onSetIdenterminate() {}
        })
        view.findViewById<View>(R.id.archive_zoom_in).setOnClickListener { timeline.zoomStepIn() }
        view.findViewById<View>(R.id.archive_zoom_out).setOnClickListener { timeline.zoomStepOut() }

        // Without a server no request is made and the timeline keeps no records.
        val server = settings.getStrongServer(channelId) ?: return
        val request = server.makeRequest()
        request.addHandler(object : JsonResponseHandler() {
            override fun process(response: Response) {
                super.process(response)
                // On an error the timeline is left as it was.
                if (response.error_result != null) return
                try {
                    val spans = JSONObject(response.received_string).getJSONArray("timeline")
                    timeline.setRecords(Records((0 until spans.length()).map {
                        val span = spans.getJSONObject(it)
                        // Only begin and end are read; every span gets activity 0 and no sound.
                        Interval(span.getLong("begin"), span.getLong("end"), 0, false)
                    }))
                } catch (e: JSONException) {
                    // A malformed answer is stored as the response's error rather than thrown.
                    response.error_result = e
                }
            }
        })
        request.renewExpiredSesion(true)
        // LocalDate.now() uses the device's default time zone and prints as year-month-day, so the
        // day asked for is the device's today.
        request.post("/archive/timeline", server.makeChannelRequestingParams(channelId) + "&day=" + LocalDate.now())
    }

    /** The user closes the archive: its section forgets it. */
    override fun resetState() {
        // Only this section's entry goes; other sections keep theirs.
        MainActivity.screen_history.archiveStates.delete(screenSection)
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
