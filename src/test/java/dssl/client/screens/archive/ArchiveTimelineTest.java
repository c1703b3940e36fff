/*
 * Tests TimelineView with one long scenario and one small unit test. The scenario launches the app
 * with the harness's video server stub and gives two channels recorded spans for today. It opens
 * channel-2's archive from the review section and checks what the timeline draws by rendering it
 * into a bitmap and sampling pixels: loading text, then spans and gaps. It then drives the zoom
 * buttons, a pinch, a drag and a tap with MotionEvents built here and dispatched to the window.
 * The main looper's clock only moves through idleFor, so each gesture is paced with it. The unit
 * test checks that a range starting before the day is clamped before the listener hears it.
 */
package dssl.client.screens.archive;

import static dssl.client.StoredServerHarness.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.time.LocalDate;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.Start;
import dssl.client.StoredServerHarness;
import dssl.client.navigation.NavigationUtils;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Server;
import dssl.client.screens.Screen;
import dssl.client.screens.ScreenReview;
import dssl.client.stubs.videoserver.VideoServerStub;
import dssl.client.widgets.timeline.TimelineView;

/**
 * From the app's start: a channel's archive shows the server's recorded spans
 * of the day on its timeline, which pans, zooms and seeks; an archive left open comes back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArchiveTimelineTest {
    /**
     * Set by the scenario test only; the helpers that use it need a launched activity.
     */
    private MainActivity activity;

    @Test
    public void theArchiveShowsTheDaysSpansPansZoomsSeeksAndReopens() throws Exception {
        // archiveStates is static, so an archive left open by an earlier test would reopen here
        // unless it is cleared first.
        MainActivity.screen_history.archiveStates.clear();
        activity = Start.launch();
        VideoServerStub stub = Start.server();
        String today = LocalDate.now().toString();
        // channel-2 gets spans from 3600 to 10800 and from 36000 to 50400 seconds. channel-1 gets
        // 64800 to 75600, which must not appear on channel-2's timeline.
        stub.channel("channel-2").recorded(today, 3600, 10800).recorded(today, 36000, 50400);
        stub.channel("channel-1").recorded(today, 64800, 75600);
        // The lambda yields null until the stored server has channel-2, and await then returns
        // that channel's id.
        ChannelId yard = await("the server's cameras", () -> {
            Server server = StoredServerHarness.app().getSettings().getStrongServer(stub.guid());
            return server == null || server.getServerChannels() == null || server.getServerChannels().get("channel-2") == null
                    ? null : server.getServerChannels().get("channel-2").id;
        });
        tap(activity.findViewById(R.id.section_review));
        assertTrue(screen() instanceof ScreenReview);

        // opened from the review, its records held back by the server for a while
        stub.setReplyDelay(1500);
        // The count before opening, so exactly one timeline request can be attributed to the
        // opening.
        long asked = timelineRequests(stub);
        ((Screen) screen()).navRoot.navigateTo(new NavigationUtils.Destination.Archive(yard, false, false));
        idleFor(300);
        assertTrue(screen() instanceof ScreenArchive);
        assertEquals(activity.getString(R.string.channel_label, "Yard"), ((TextView) activity.findViewById(R.id.archive_channel)).getText().toString());
        TimelineView timeline = activity.findViewById(R.id.archive_timeline);
        assertTrue("the loading text", bandHasText(timeline));
        // Compared by identity: the timeline holds the shared EMPTY_RECORDS object until records
        // are set.
        await("the records", () -> timeline.getRecords() != Records.EMPTY_RECORDS);
        stub.setReplyDelay(0);
        assertEquals(1, timelineRequests(stub) - asked);
        assertTrue(!bandHasText(timeline));
        int record = activity.getColor(R.color.timeline_record), band = activity.getColor(R.color.timeline_background);
        // 7200 and 43200 fall inside channel-2's spans, 20000 falls in the gap between them, and
        // 70000 falls inside channel-1's span only.
        assertEquals(record, colorAt(timeline, 7200));
        assertEquals(record, colorAt(timeline, 43200));
        assertEquals(band, colorAt(timeline, 20000));
        assertEquals("channel-1's span is not drawn", band, colorAt(timeline, 70000));

        // the zoom steps go through the levels, around the left edge while there is no cursor
        tap(activity.findViewById(R.id.archive_zoom_in));
        // With no cursor each zoom keeps begin at 0 and only changes the duration, going H16, then
        // H12, back to H16, and ending on H12 at the following zoom-in.
        assertRange(timeline, 0, TimelineView.GradationSensitivity.H16.value);
        tap(activity.findViewById(R.id.archive_zoom_in));
        assertRange(timeline, 0, TimelineView.GradationSensitivity.H12.value);
        tap(activity.findViewById(R.id.archive_zoom_out));
        assertRange(timeline, 0, TimelineView.GradationSensitivity.H16.value);
        tap(activity.findViewById(R.id.archive_zoom_in));

        // pinch: fingers spreading narrow the span
        int[] at = new int[2];
        // Window coordinates, because touch dispatches to the decor view.
        timeline.getLocationInWindow(at);
        // Three quarters down the view falls inside the band, the same height colorAt samples.
        float y = at[1] + timeline.getHeight() * 0.75f;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, y, at[0] + 150f);
        // The second finger goes down with pointer index 1 encoded in the action's pointer-index
        // bits.
        touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, at[0] + 150f, at[0] + 500f);
        // Five moves each spread the two fingers 20 px further apart. They end at 50 and 600 px
        // from the left, a spread grown from 350 to 550 px.
        for (int step = 1; step <= 5; step++) {
            idleFor(16);
            touch(down, MotionEvent.ACTION_MOVE, y, at[0] + 150f - 20 * step, at[0] + 500f + 20 * step);
        }
        idleFor(200);
        touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, at[0] + 50f, at[0] + 600f);
        touch(down, MotionEvent.ACTION_UP, y, at[0] + 50f);
        idleFor(500);
        long pinched = timeline.duration;
        // The pinch must leave a shorter span than H12, where the zoom buttons left it.
        assertTrue("pinched to " + pinched, pinched < TimelineView.GradationSensitivity.H12.value);

        // drag to the left: later hours come in, the span stays
        long begin = timeline.begin_seconds;
        down = SystemClock.uptimeMillis();
        // One down and six moves of 50 px each take the finger from 500 to 200 px, a drag of 300
        // px to the left.
        for (int step = 0; step <= 6; step++) {
            touch(down, step == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, y, at[0] + 500f - 50 * step);
            idleFor(16);
        }
        assertEquals(pinched, timeline.duration);
        // Dragging left by 300 px moves begin later by duration·300/width seconds, within 6 s. For
        // example, a 720 px view showing 3600 s would move by 1500 s.
        assertEquals(begin + (long) (pinched * 300f / timeline.getWidth()), timeline.begin_seconds, 6);
        touch(down, MotionEvent.ACTION_UP, y, at[0] + 200f);
        // Lets the drag finish, so begin_seconds is final before the tap's second is worked out.
        idleFor(1000);

        // a tap puts the cursor on the tapped second
        long expected = timeline.begin_seconds + (long) (timeline.duration * (250f / timeline.getWidth()));
        down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, y, at[0] + 250f);
        // A 50 ms press keeps the gesture a tap rather than a long press or a drag.
        idleFor(50);
        touch(down, MotionEvent.ACTION_UP, y, at[0] + 250f);
        idleFor(500);
        assertEquals(expected, timeline.getCurrentPosition());
        Start.saveWindow(activity, "target/archive.png");
        // drawing the window starts the zoom buttons' ripples, which move the host's clock on
        idleFor(1000);

        // left open, it comes back with the section; back closes it for good
        tap(activity.findViewById(R.id.section_wall));
        assertTrue(screen() instanceof dssl.client.screens.wall.Wall2);
        tap(activity.findViewById(R.id.section_review));
        assertTrue(screen() instanceof ScreenArchive);
        assertEquals(activity.getString(R.string.channel_label, "Yard"), ((TextView) activity.findViewById(R.id.archive_channel)).getText().toString());
        activity.onBackPressed();
        idleFor(500);
        assertTrue(screen() instanceof ScreenReview);
        // After back, the archive's saved state is gone, so it will not reopen.
        assertNull(MainActivity.screen_history.archiveStates.get(1));
    }

    @Test
    public void aRangeClampedToTheDayReachesTheListenerAsShown() throws Exception {
        // A bare view, created with the launched activity as its context.
        TimelineView timeline = new TimelineView(Start.launch());
        long[] heard = new long[2];
        timeline.setTimelineChangeListener(new TimelineView.OnTimelineChangeListener() {
            @Override public void onRangeChanged(long begin, long end) { heard[0] = begin; heard[1] = end; }
            @Override public void onTimelineRectChanged(RectF rect) {}
        });
        // The requested 3600 s range starts 300 s early. It is shifted to 0–3600, keeping its
        // length, and the listener receives the shifted values.
        timeline.setTimelineRange(-300, 3300);
        assertArrayEquals(new long[]{0, 3600}, heard);
    }

    private static long timelineRequests(VideoServerStub stub) {
        // Counts the stub's logged paths equal to "/archive/timeline".
        return stub.requestLog().stream().filter("/archive/timeline"::equals).count();
    }

    private static void assertRange(TimelineView timeline, long begin, long duration) {
        assertEquals(begin, timeline.begin_seconds);
        assertEquals(duration, timeline.duration);
    }

    private static Bitmap draw(TimelineView timeline) {
        // Draws the view at its laid-out size; a view not yet laid out has zero width, and
        // createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888);
        timeline.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour drawn at the second, three quarters down the timeline (inside the band). */
    private static int colorAt(TimelineView timeline, long second) {
        // x is the second's fraction of the shown span times the width. For example, width 720,
        // begin 0, duration 86400 and second 43200 give x = 360. A second outside the shown span
        // gives an x off the bitmap.
        int x = (int) (timeline.getWidth() * (second - timeline.begin_seconds) / (float) timeline.duration);
        return draw(timeline).getPixel(x, timeline.getHeight() * 3 / 4);
    }

    /** Whether the band's middle holds text: pixels darker than the band and the spans. */
    private static boolean bandHasText(TimelineView timeline) {
        Bitmap bitmap = draw(timeline);
        // Scans rows from three fifths to nine tenths of the height across the full width. Any
        // pixel whose green channel is below 0x80 counts as text.
        for (int y = timeline.getHeight() * 3 / 5; y < timeline.getHeight() * 9 / 10; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.green(bitmap.getPixel(x, y)) < 0x80) return true;
            }
        }
        return false;
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** One event to the window with a pointer at each x, all at the height y. */
    private void touch(long down, int action, float y, float... xs) {
        // Pointer ids are the indices 0..n-1, so index 1 in the action bits and id 1 are the same
        // finger.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
        }
        // Every pointer shares the down time, so one gesture's events belong together. The event
        // is recycled once the window has dispatched it.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        // Press and release land at the view's centre in window coordinates.
        touch(down, MotionEvent.ACTION_DOWN, at[1] + view.getHeight() / 2f, at[0] + view.getWidth() / 2f);
        idleFor(50);
        touch(down, MotionEvent.ACTION_UP, at[1] + view.getHeight() / 2f, at[0] + view.getWidth() / 2f);
        idleFor(500);
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs everything that comes due meanwhile,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
