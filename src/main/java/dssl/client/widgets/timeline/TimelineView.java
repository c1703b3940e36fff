/*
 * Draws one day (0 to 86400 seconds) as a scrollable, zoomable strip and turns touch gestures into
 * range changes. The strip has tick marks, hour and minute labels, coloured bars for archive
 * intervals or records, and cursor overlays. Drags, flings, pinches and the public scroll and zoom
 * calls all end in moveTimelineBy or updateTimelineRange, which call setTimelineRange. That method
 * clamps begin_seconds and end_seconds, refreshes duration, notifies the OnTimelineChangeListener
 * and redraws. dispatchDraw then paints from that shared range and current_sensitivity. The change
 * listener must be set before layout or any range change; the data setters may run off the UI
 * thread under their locks.
 */
package dssl.client.widgets.timeline;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.common.listeners.SimpleAnimatorListener;
import dssl.client.extensions.ColorUtils;
import dssl.client.screens.archive.Interval;
import dssl.client.screens.archive.Records;
import dssl.client.util.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The visible window is begin_seconds..end_seconds inside one day. current_sensitivity and
 * mScaleFactor describe the zoom, and timeline_rect maps seconds to pixels.
 */
public class TimelineView extends TimelineBase {
    /**
     * Each row gives a visible duration in seconds, then four spacings, also in seconds: minor
     * ticks, major ticks, labels and hour labels. Rows run from the longest window (24 h) to the
     * shortest (4 min). The step helpers and drawTimeline's hour-hint test rely on that
     * declaration order.
     */
    public enum GradationSensitivity {
        H24(86400, 3600, 3600, 3600, 3600),
        H16(86400/3*2, 1800, 3600, 3600, 3600),
        H12(86400/2, 900, 3600, 1800, 3600),
        H8(86400/3, 900, 3600, 1800, 3600),
        H4(86400/6, 300, 3600, 1800, 3600),
        H2(86400/12, 300, 3600, 1800, 3600),
        H1(86400/24, 300, 3600, 900, 3600),
        M30(86400/24/2, 60, 3600, 300, 3600),
        M15(86400/24/4, 30, 3600, 60, 3600),
        M9(540, 5, 3600, 60, 3600),
        M4(60*4, 5, 3600, 60, 3600);

        public int value;
        public int line_segment;
        public int line_graduation;
        public int text_graduation;
        public int text_bold_graduation;

        GradationSensitivity(int v, int ls, int lg, int tg, int tbg) {
            value = v;
            line_segment = ls;
            line_graduation = lg;
            text_graduation = tg;
            text_bold_graduation = tbg;
        }
        /**
         * Steps to the next shorter window, staying on M4 when already at the end.
         */
        static public GradationSensitivity getNextSensitivity(GradationSensitivity sens) {
            GradationSensitivity[] vals = GradationSensitivity.values();
            return vals[Math.min(sens.ordinal() + 1, vals.length - 1)];
        }
        /**
         * Steps to the next longer window, staying on H24 when already at the start.
         */
        static public GradationSensitivity getPreviousSensitivity(GradationSensitivity sens) {
            GradationSensitivity[] vals = GradationSensitivity.values();
            return vals[Math.max(0, sens.ordinal() - 1)];
        }
        /**
         * Returns the first row whose value is at or below the given duration while the row before
         * it is at or above it. For 50000 the scan finds it between H16 (57600) and H12 (43200)
         * and returns H12. Exactly 86400 already matches at H16, so H24 is never returned. Values
         * under 240 or over 86400 match no pair and fall through to the last row, M4.
         */
        static public GradationSensitivity getSensitivityForValue(long value) {
            GradationSensitivity[] vals = GradationSensitivity.values();
            GradationSensitivity lowestValue = vals[0];
            for (int i = 1; i < vals.length; i ++) {
                if (value <= lowestValue.value && value >= vals[i].value) return vals[i];
                lowestValue = vals[i];
            }
            return lowestValue;
        }
    }

    /**
     * Value of currentProgress until setProgress is first called; setProgress clamps into [0,
     * 86400], so -1 cannot come back from it.
     */
    public static final long UNINITIALIZED = -1;
    /**
     * setTimelineRange keeps begin at or above 0 and end at or below seconds_in_day, and
     * recomputes duration from the pair.
     */
    public long begin_seconds = 0; // [00:00:00]
    public long end_seconds = seconds_in_day; // [24:00:00]
    /**
     * Cached end minus begin, read by every pixel/second conversion and by the gesture handlers;
     * only setTimelineRange refreshes it.
     */
    public long duration = end_seconds - begin_seconds;
    private int controlColor;
    private int cursorColor;
    private OnChangePositionListener listener;
    private OnTimelineChangeListener timelineChangeListener;
    /**
     * Set by the scroll and pinch callbacks and cleared in dispatchTouchEvent on down, up, cancel
     * and outside; while either is set, programmatic scrolling is skipped.
     */
    private boolean timeline_move = false;
    private boolean timeline_zoom = false;
    /**
     * Each entry is drawn over the scale on every frame and told by setProgress whether the
     * position is settled.
     */
    private ArrayList<CursorIndicator> cursors = new ArrayList<>();
    /**
     * Row whose spacings drawTimeline uses; it is also the base that mScaleFactor multiplies to
     * get a duration.
     */
    private GradationSensitivity current_sensitivity = GradationSensitivity.H24;
    // upper bound for the visible duration
    private GradationSensitivity maximumZoomLevel = GradationSensitivity.H24;
    private static final long seconds_in_day = 86400;
    /**
     * Visible duration divided by current_sensitivity.value; it starts at 1 because both are
     * 86400. A pinch divides it by the gesture factor, so a 1.25 spread turns 1 into 0.8.
     */
    private float mScaleFactor = seconds_in_day / current_sensitivity.value;

    // move and zoom animation
    private static final int TIMELINE_ANIMATION_DURATION = 800;
    private static final float TIMELINE_ANIMATION_INTERPOLATOR_VALUE = 1.1f;

    /**
     * Shortest allowed window, 240 seconds; setTimelineRange and setTimelineDuration clamp to it.
     */
    private static final long minimal_timeline_seconds = GradationSensitivity.M4.value;
    private Paint backgroundPaint;
    private Paint dividerPaint;
    private static final float timeline_margin_top = 0.2f;
    private static final float timeline_margin_horizontal = 0.08f;

    /**
     * Edge glow shown when a move or zoom runs into a day boundary. Each animation fades its glow
     * paint's alpha, and the bitmap drawn with it stays null until the first layout or if creating
     * it fails.
     */
    PaintAlphaAnimation break_move_end_timeline_animation = null;
    Bitmap break_move_end_timeline = null;
    PaintAlphaAnimation break_move_begin_timeline_animation = null;
    Bitmap break_move_begin_timeline = null;
    /**
     * The single programmatic move or move-and-zoom in flight; startMoveAnimation stops it before
     * replacing it.
     */
    Animation fading_move_timeline_animation = null;

    private GestureDetector gesture_detector = null;
    private ScaleGestureDetector scale_detector = null;

    /**
     * Widths and height of the text "00", measured in loadStyles and again in onSizeChanged; used
     * to place labels and to compute max_text_graduation.
     */
    private float graduation_text_width = 0.0f;
    private float graduation_bold_text_width = 0.0f;
    private float graduation_bold_text_height = 0.0f;

    private Paint graduation_paint = new Paint(); // line graduation paint
    private Paint graduation_text = new Paint(); // regular text
    private Paint graduation_bold_text = new Paint(); // bold text
    private Paint graduation_hint_text = new Paint(); // hint text, describes beginning and ending hour (widget line)

    /**
     * Created fully transparent in loadStyles; their alpha is driven by the two
     * PaintAlphaAnimation instances.
     */
    private Paint break_timeline_begin_glow = null;
    private Paint break_timeline_end_glow = null;

    /**
     * Fallback strokes used only when the matching glow bitmap is null.
     */
    private Path move_break_begin_path = new Path();
    private Path move_break_end_path = new Path();

    private static final int MINUTES_OFFSET = 10; // describing shift of text in minute graduation

    /**
     * How many labels fit across the width; it stays 2 until onSizeChanged derives it from the
     * bold label width.
     */
    private int max_text_graduation = 2;

    private RectF timeline_rect = new RectF(); // be careful, when calculating gradation dont take into account paddings
    /**
     * Rewritten for every bar drawRecordRect paints, so getRecordsBounds exposes the rectangle of
     * the last bar drawn.
     */
    private RectF archive_records_rect = new RectF();
    /**
     * Padded bounds of the view, set in onSizeChanged and returned by getTimelineBounds.
     */
    private RectF viewRect = new RectF();
    /**
     * Guards intervals. The setters may replace the data from non-UI threads, which is why they
     * use postInvalidate there, while dispatchDraw reads the data under the same locks.
     */
    private final Object intervalFence = new Object();
    private ArrayList<Interval> intervals = new ArrayList<>();
    private final Object recordsFence = new Object();
    private Records records = null;
    private Path clipPath = new Path();

    private String loading_timeline_text = null;
    private Rect loading_timeline_bound = new Rect();
    /**
     * Playback position in seconds of the day; it is the focus for setZoomLevel and the target for
     * the scroll-to-cursor helpers.
     */
    private long currentProgress = UNINITIALIZED;

    private static final float sStrokeWidth = 1;
    private Paint sStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);


    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * loadStyles runs even in edit mode but returns early there; the gesture detectors and
     * activity colours are set up only outside edit mode.
     */
    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadStyles(attrs);
        if (isInEditMode()) return;
        scale_detector = new ScaleGestureDetector(context, new ScaleListener());
        gesture_detector = new GestureDetector(context, new ScrollTimelineDetector());
        initActivityLevelColors();
    }

    public void addCursor(CursorIndicator cursor) {
        cursors.add(cursor);
    }


    /**
     * Returns a copy taken under the lock, so callers can iterate without blocking drawing.
     */
    public ArrayList<Interval> getIntervals() {
        synchronized (intervalFence) {
            return new ArrayList<>(intervals);
        }
    }

    /**
     * Never returns null: with no records set, it yields Records.EMPTY_RECORDS.
     */
    public Records getRecords() {
        synchronized (recordsFence) {
            return records == null ? Records.EMPTY_RECORDS : records;
        }
    }

    /**
     * This is the live rectangle reused by drawRecordRect, not a snapshot.
     */
    public RectF getRecordsBounds() {
        return archive_records_rect;
    }

    public RectF getTimelineBounds() {
        return viewRect;
    }

    /**
     * Converts horizontal gestures into moves of the visible window and taps into position
     * requests.
     */
    private class ScrollTimelineDetector extends GestureDetector.SimpleOnGestureListener {

        private Scroller scroller = new Scroller(MainActivity.context, new DecelerateInterpolator());

        @Override
        public boolean onDown(MotionEvent e) {
            // Force-finishing on each press lets the tap handlers below see isFinished as true for
            // a fresh touch.
            scroller.forceFinished(true);
            return true;
        }

        @Override //flingTimeline means use animation
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            timeline_move = true;
            // The scroller only computes where a fling would stop, bounded to 0..86400.
            // moveTimelineBy subtracts its argument from begin, so passing begin minus finalX
            // makes the animation land begin on finalX: begin 3600 and finalX 5000 pass -1400, and
            // begin ends at 5000.
            scroller.fling((int)begin_seconds, 0, (int) -velocityX, 0, 0, 86400, 0 ,0);
            flingTimeline(begin_seconds - scroller.getFinalX());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            timeline_move = true;
            // Finger travel is turned into seconds by its share of the width. With a duration of
            // 3600, a width of 1000 and distanceX 100, the value is -360, and begin moves 360
            // seconds later.
            moveTimelineBy(-(long)(duration * (distanceX / timeline_rect.width())), true);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Only taps strictly between the left and right edges are turned into seconds and
            // reported; the event is consumed in every case.
            if (scroller.isFinished()) {
                if (listener != null) {
                    float x = e.getX();
                    if (x > timeline_rect.left && x < timeline_rect.right) {
                        listener.onChangePositionRequest(getPositionByOffset(x));
                    }
                }
                return true;
            } else
                return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Handled like a single tap, so a double tap also reports the tapped time.
            if (scroller.isFinished()) {
                if (listener != null) {
                    float x = e.getX();
                    if (x > timeline_rect.left && x < timeline_rect.right) {
                        listener.onChangePositionRequest(getPositionByOffset(x));
                    }
                }
                return true;
            } else
                return true;
        }
    }

    /**
     * Moves one row toward a shorter window; at M4 there is nothing to do.
     */
    public void zoomStepIn() {
        GradationSensitivity newZoom = GradationSensitivity.getNextSensitivity(current_sensitivity);
        if(newZoom == current_sensitivity) return;
        setZoomLevel(newZoom);
    }

    /**
     * Moves one row toward a longer window; at H24 there is nothing to do.
     */
    public void zoomStepOut() {
        GradationSensitivity newZoom = GradationSensitivity.getPreviousSensitivity(current_sensitivity);
        if(newZoom == current_sensitivity) return;
        setZoomLevel(newZoom);
    }

    /**
     * Lets zooming out reach the full day again.
     */
    public void clearZoomMaximumLevel() {
        this.maximumZoomLevel = GradationSensitivity.H24;
    }

    /**
     * If the current window is already longer than the new limit, it is shrunk to the limit at
     * once.
     */
    public void setZoomMaximumLevel(GradationSensitivity maximumLevel) {
        this.maximumZoomLevel = maximumLevel;
        if (this.current_sensitivity.value > maximumLevel.value) {
            setZoomLevel(maximumLevel);
        }
    }

    /**
     * The focus is the pixel offset of currentProgress, so the playback position stays put while
     * the range changes. An offset outside the strip is clamped to its edges by
     * updateTimelineRange.
     */
    public void setZoomLevel(GradationSensitivity level) {
        scaleTimeline(level, getOffsetByPosition(currentProgress));
    }

    /**
     * Feeds pinch gestures into scaleTimeline with the gesture's focus point.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        float span_delta = 0;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Records the initial span direction so that onScale can compare each event with the
            // previous one.
            span_delta = detector.getCurrentSpan() - detector.getPreviousSpan();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            timeline_zoom = true;
            // The factor is applied only when this event's span change has the same sign as the
            // previous one. A reversal or a zero change skips one event, and the new delta becomes
            // the reference for the next.
            float current_span_delta = detector.getCurrentSpan() - detector.getPreviousSpan();
            // this circumstance depends on we got spread or zoom in most recently.
            if ((span_delta > 0 && current_span_delta > 0) || (span_delta < 0 && current_span_delta < 0)) {
                scaleTimeline(detector.getScaleFactor(), detector.getFocusX());
            }
            span_delta = current_span_delta;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    /**
     * Gesture factors below 0.1 are raised to 0.1. With H24 and mScaleFactor 1, a factor of 1.25
     * gives 0.8 and a 69120-second window.
     */
    private void scaleTimeline(float scaleFactor, float focus) {
        float nextScaleFactor = mScaleFactor / Math.max(0.1f, scaleFactor);
        // stick to the nearest current_sensitivity from the mScaleFactor and use its duration in timeline
        long next_duration = (int)(current_sensitivity.value * nextScaleFactor);
        // A pinch that would exceed maximumZoomLevel is dropped without touching mScaleFactor.
        if(next_duration > maximumZoomLevel.value) return;
        mScaleFactor = nextScaleFactor;
        setTimelineDuration(next_duration, focus);
    }

    /**
     * Clamps the row's value to [240, 86400] and refuses anything longer than maximumZoomLevel.
     * Otherwise it adopts the row directly instead of deriving it from the new duration.
     */
    private void scaleTimeline(GradationSensitivity sens, float focus) {
        long next_duration = Math.max(minimal_timeline_seconds, Math.min(sens.value, seconds_in_day));
        if(next_duration > maximumZoomLevel.value) return;
        current_sensitivity = sens;
        updateTimelineRange(next_duration, focus);
        // Because every row's value already lies in range, this always resets the factor to 1.
        mScaleFactor = next_duration / (float) current_sensitivity.value;
    }

    /**
     * Starts both edge glows when the request leaves [240, 86400]. It then clamps the duration,
     * reshapes the range around the focus and picks the matching row. For 50000 the row is H12
     * (43200), and mScaleFactor becomes about 1.157.
     */
    private void setTimelineDuration(long duration, float focus) {
        long previous_duration = this.duration;
        if (duration > seconds_in_day || duration < minimal_timeline_seconds) {
            // only the leaving beyond limit in the duration must stick to the borders
            // of seconds_in_day and minimal_timeline_seconds
            this.mScaleFactor = previous_duration / (float)current_sensitivity.value;
            // Both glow animations are created in loadStyles, so this path relies on the view
            // having been built outside edit mode.
            break_move_begin_timeline_animation.start();
            break_move_end_timeline_animation.start();
        }

        duration = Math.max(minimal_timeline_seconds, Math.min(duration, seconds_in_day));
        updateTimelineRange(duration, focus);
        this.current_sensitivity = GradationSensitivity.getSensitivityForValue(duration);
        this.mScaleFactor = duration / (float)current_sensitivity.value;
    }

    /**
     * Splits the change in duration between the two ends in proportion to the focus position
     * across the width, so the time under the focus stays put. Shrinking 3600 to 1800 with the
     * focus at 25% gives delta 1800: begin moves 450 later and end 1350 earlier. Before layout the
     * width is 0, the ratio becomes NaN and casts to 0, so the whole change goes to the end.
     */
    private void updateTimelineRange(long duration, float focus) {
        long previous_duration = this.duration;
        long delta = Math.abs(duration - previous_duration);
        //dependence of focus relative to timeline -> represented as percent
        long percent = (long) (
                delta * (Math.max(0.0f, Math.min(timeline_rect.width(), focus - timeline_rect.left)) / timeline_rect.width())
        );

        // the rest of the change goes to the end of the range
        long balance = delta - percent;
        if (duration > previous_duration) {
            setTimelineRange(this.begin_seconds - percent, this.end_seconds + balance);
        } else {
            setTimelineRange(this.begin_seconds + percent, this.end_seconds - balance);
        }
    }

    /**
     * With both sources empty, the next draw shows the loading text in place of bars.
     */
    public void clear() {
        synchronized (intervalFence) {
            intervals.clear();
        }
        synchronized (recordsFence) {
            records = null;
        }
        if (MainActivity.isMainThread()) {
            invalidate();
        }
        else {
            postInvalidate();
        }
    }

    /**
     * Reads the styleable colours, builds every paint, measures label sizes and creates the glow
     * animations. In edit mode it returns before any of this, leaving these paints and animations
     * unset.
     */
    private void loadStyles(AttributeSet attrs) {
        if (isInEditMode()) return;
        final Context context = getContext();
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimelineView);
        // Default colour used when the layout does not set this attribute.
        final int backgroundColor = a.getColor(R.styleable.TimelineView_backgroundColor, 0xff000000);
        timelineColor = a.getColor(R.styleable.TimelineView_timelineColor, 0xffff0000);
        unknownTimelineColor = a.getColor(R.styleable.TimelineView_unknownColor, 0xff0000ff);
        soundTimelineColor = a.getColor(R.styleable.TimelineView_soundColor, 0xffffff00);
        final int dividerColor = a.getColor(R.styleable.TimelineView_dividerColor, 0xff444444);
        controlColor = a.getColor(R.styleable.TimelineView_controlColor, 0xffcccccc);
        final int hintControlColor = a.getColor(R.styleable.TimelineView_hintControlColor, 0xffcccccc);
        cursorColor = a.getColor(R.styleable.TimelineView_cursorColor, ColorUtils.getColor(this, R.attr.colorAccent));
        a.recycle();

        backgroundPaint = makePaintFromColor(backgroundColor);
        dividerPaint = makePaintFromColor(dividerColor);
        dividerPaint.setStrokeWidth(1.0f);

        final float dp30 = Utils.pixelSizeFromDp(30);

        //create paint which make shadow
        break_timeline_begin_glow = new Paint();
        break_timeline_begin_glow.setAntiAlias(true);
        break_timeline_begin_glow.setDither(true);
        break_timeline_begin_glow.setStrokeWidth(1);
        break_timeline_begin_glow.setStyle(Paint.Style.STROKE);
        break_timeline_begin_glow.setStrokeJoin(Paint.Join.ROUND);
        break_timeline_begin_glow.setStrokeCap(Paint.Cap.ROUND);
        break_timeline_begin_glow.setColor(Color.argb(0, 204, 204, 204)); // fully transparent, alpha is animated later
        break_timeline_begin_glow.setStrokeWidth(dp30);

        // The copy inherits the stroke settings of the begin glow; only its colour and width are
        // set again.
        break_timeline_end_glow = new Paint(break_timeline_begin_glow);
        break_timeline_end_glow.setColor(Color.argb(0, 204, 204, 204)); // fully transparent, alpha is animated later
        break_timeline_end_glow.setStrokeWidth(dp30);

        graduation_paint.setColor(controlColor);

        graduation_text.setColor(controlColor);
        graduation_text.setAntiAlias(true);
        graduation_text.setTextSize(Utils.pixelSizeFromDp(10));

        graduation_bold_text.setColor(controlColor);
        graduation_bold_text.setAntiAlias(true);
        graduation_bold_text.setTextSize(Utils.pixelSizeFromDp(12));
        graduation_bold_text.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        graduation_hint_text.setColor(hintControlColor);
        graduation_hint_text.setAntiAlias(true);
        graduation_hint_text.setTextSize(Utils.pixelSizeFromDp(12));
        graduation_hint_text.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        Rect out_bounds = new Rect();
        // A two-digit sample sets the label width used to centre labels and to size
        // max_text_graduation.
        graduation_text.getTextBounds("00", 0, 2, out_bounds);
        graduation_text_width = out_bounds.width();

        graduation_bold_text.getTextBounds("00", 0, 2, out_bounds);
        graduation_bold_text_width = out_bounds.width();
        graduation_bold_text_height = out_bounds.height();

        sStrokePaint.setStrokeWidth(sStrokeWidth);
        sStrokePaint.setStyle(Paint.Style.STROKE);
        sStrokePaint.setColor(Color.WHITE);

        // Each glow fades its alpha from 100 to 0 over 500 ms, ending invisible.
        break_move_begin_timeline_animation = new PaintAlphaAnimation(break_timeline_begin_glow, 100, 0, 500);
        break_move_end_timeline_animation = new PaintAlphaAnimation(break_timeline_end_glow, 100, 0, 500);

        // The text bounds are kept so that drawArchiveRecords can centre the loading message.
        loading_timeline_text = context.getResources().getString(R.string.loading_timeline);
        graduation_text.getTextBounds(loading_timeline_text, 0, loading_timeline_text.length(), loading_timeline_bound);
    }

    /**
     * Clamps the end to [240, 86400] and the begin to [0, 86160], then moves the other end by the
     * clamped amount to keep the requested length. Begin -300 with end 3300 becomes 0..3600. Begin
     * 84000 with end 87000 becomes 83400..86400.
     */
    public void setTimelineRange(long begin, long end) {
        final long incorrect_timeline_start_offset = 0;
        final long incorrect_timeline_end_offset = seconds_in_day;
        long end_shift, begin_shift;

        this.end_seconds = Math.min(incorrect_timeline_end_offset, Math.max(minimal_timeline_seconds, end));
        end_shift = Math.abs(end - this.end_seconds); // > 0 if end was clamped, otherwise 0
        this.begin_seconds = Math.max(incorrect_timeline_start_offset, Math.min(incorrect_timeline_end_offset - minimal_timeline_seconds, begin));
        begin_shift = Math.abs(begin - this.begin_seconds ); // > 0 if begin was clamped, otherwise 0

        // When both ends were clamped, only the end's shift is applied.
        if (end_shift != 0) {
            // keep the duration by shifting the beginning
            this.begin_seconds -= end_shift;
        } else if (begin_shift != 0) {
            // keep the duration by shifting the end
            this.end_seconds += begin_shift;
        }
        duration = end_seconds - begin_seconds;
        // Called without a null check, so setTimelineChangeListener must come before any range
        // change.
        timelineChangeListener.onRangeChanged(begin_seconds, end_seconds);
        // invalidate is used on the main thread and postInvalidate from any other thread.
        if (MainActivity.isMainThread()) {
            invalidate();
        }
        else {
            postInvalidate();
        }
    }

    /**
     * Converts a pixel x to seconds, clamped to the day. With left 0, width 1000, begin 3600 and
     * duration 7200, x = 250 maps to 5400.
     */
    long getPositionByOffset(float pos_in_timeline) {
        float percent = (pos_in_timeline - timeline_rect.left) / timeline_rect.width();
        return Math.min(Math.max(begin_seconds + (long)(duration * percent), 0), seconds_in_day);
    }

    /**
     * Inverse of getPositionByOffset, without clamping: times outside the window give offsets
     * beyond the strip's edges.
     */
    float getOffsetByPosition(long pos_in_sec) {
        return (timeline_rect.left + ((float) (pos_in_sec - begin_seconds) / (float) duration) * timeline_rect.width());
    }

    public void setOnChangePositionListener(OnChangePositionListener listener) {
        this.listener = listener;
    }

    public void setTimelineChangeListener(OnTimelineChangeListener listener) {
        this.timelineChangeListener = listener;
    }

    /**
     * The object is stored as given under the lock; drawing walks it with getIntervalFromTime.
     */
    public void setRecords(final Records records) {
        synchronized (recordsFence) {
            this.records = records;
        }
        if (MainActivity.isMainThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * The caller's list itself becomes the drawn list, not a copy, so later changes to it show up
     * in drawing.
     */
    public void setIntervals(final ArrayList<Interval> intervals) {
        synchronized (intervalFence) {
            this.intervals = intervals;
        }
        if (MainActivity.isMainThread()) {
            invalidate();
        }
        else {
            postInvalidate();
        }
    }

    /**
     * Clamps to [0, 86400]. A smooth change puts cursors into their indeterminate state; otherwise
     * they are marked settled.
     */
    public void setProgress(long progress, boolean smoothChange) {
        currentProgress = Math.max(Math.min(progress, seconds_in_day), 0);
        invalidate();
        if (smoothChange) {
            for (CursorIndicator cursor : cursors) cursor.onSetIdenterminate();
        } else {
            for (CursorIndicator cursor : cursors) cursor.onSetSettled();
        }
    }

    public int getCursorColor() {
        return cursorColor;
    }

    private void scrollEnsureVisible(float lowerThreshold, float upperThreshold, boolean animation) {
        scrollEnsureVisible(currentProgress, lowerThreshold, upperThreshold, animation);
    }

    /**
     * Does nothing while a finger is dragging or pinching, so programmatic scrolling never fights
     * the user. Otherwise it animates or jumps by the computed delta.
     */
    private void scrollEnsureVisible(long timeInitial, float lowerThreshold, float upperThreshold, boolean animation) {
        if (timeline_move || timeline_zoom) return;
        long shift = getScrollDelta(timeInitial, lowerThreshold, upperThreshold);
        if (animation) {
            flingTimeline(shift);
        } else {
            moveTimelineBy(shift, false);
        }
    }

    /** returns difference between bound and time */
    private long getScrollDelta(long time, float lowerThreshold, float upperThreshold) {
        // Every nonzero branch works out to lowBound minus time, which lands the time on the lower
        // threshold. With begin 0, duration 3600 and thresholds 0.2/0.8, lowBound is 720. A time
        // of 3000 gives -2280, which moves begin to 2280, where 3000 sits at 20%. Times already
        // between the two bounds give 0.
        long lowBound = begin_seconds + (long)(lowerThreshold * duration);
        long upperBound = begin_seconds + (long)(upperThreshold * duration);
        if (time > upperBound) {
            return begin_seconds + (long)(lowerThreshold * duration) - time;
        } else if (time < begin_seconds) {
            return begin_seconds - time + (long)(lowerThreshold * duration);
        } else if (time < lowBound) {
            return Math.abs(time - lowBound);
        } else {
            return 0;
        }
    }

    /**
     * Equal thresholds of 0.5 centre the given time.
     */
    public void scrollEnsureCenteredValue(long timeInitial) {
        scrollEnsureVisible(timeInitial, 0.5f, 0.5f, true);
    }

    /**
     * Centres the current playback position with an animation.
     */
    public void scrollEnsureCenter() {
        scrollEnsureVisible(0.5f, 0.5f, true);
    }

    /**
     * A window shorter than the target is first zoomed out to it immediately; setZoomLevel may
     * refuse if the target exceeds the maximum. That zoom happens even during a gesture. Only the
     * following animation is skipped then.
     */
    public void scrollAndZoomToCursor(GradationSensitivity targetLevel) {
        if (current_sensitivity.value < targetLevel.value) {
            // Zoom to level, presented as maximum for this action
            setZoomLevel(targetLevel);
        }

        if (timeline_move || timeline_zoom) return;
        long shift = getScrollDelta(currentProgress, 0.5f, 0.5f);
        // Centres the cursor first, then animates the duration from the current row's value to the
        // target's. After the immediate zoom-out both values can be equal, so only the move is
        // visible.
        startMoveAnimation(new MoveAndZoomAnimation((int)shift, TIMELINE_ANIMATION_DURATION, current_sensitivity.value, targetLevel.value, currentProgress));
    }

    /**
     * Keeps the playback position within the middle 20%–80% band, animating when it leaves.
     */
    public void scrollEnsureVisible() {
        scrollEnsureVisible(0.2f, 0.8f, true);
    }

    /**
     * The distance uses moveTimelineBy's sign convention: positive moves the window earlier.
     */
    private void flingTimeline(long value) {
        startMoveAnimation(new MoveTimelineAnimation((int)value, TIMELINE_ANIMATION_DURATION));
    }


    /**
     * Stopping the previous animation first keeps two animators from moving the range at the same
     * time.
     */
    private void startMoveAnimation(Animation animation) {
        if (fading_move_timeline_animation != null) {
            fading_move_timeline_animation.stop();
            fading_move_timeline_animation = null;
        }
        fading_move_timeline_animation = animation;
        animation.start();
    }

    /** Cursor(seekbar handle) stands outside bounds of timeline */
    private boolean isOutsideCursor() {
        // True when the playback position lies outside the visible range.
        return currentProgress < begin_seconds || currentProgress > end_seconds;
    }

    /** Whether any part of the interval lies within the visible timeline range */
    private boolean insideTimeline(Interval interval) {
        // Three overlap cases: the start is inside, the finish is inside, or the interval spans
        // the whole window.
        int begin = (int)getPositionByOffset(timeline_rect.left);
        int end =   (int)getPositionByOffset(timeline_rect.right);
        return  (interval.getStart() >= begin && interval.getStart() < end)   ||
                (interval.getFinish() >= begin && interval.getFinish() <= end) ||
                (interval.getStart() < begin && interval.getFinish() > end);
    }

    /**
     * Minutes within the hour: 5400 gives "30".
     */
    private String getMinuteDurationString(long seconds_full) {
        return twoDigitString((seconds_full % 3600) / 60);
    }

    /**
     * Whole hours: 5400 gives "01".
     */
    private String getHourDurationString(long seconds_full) {
        return twoDigitString(seconds_full / 3600 );
    }

    /**
     * Hour after the given time, capped at 24: 86400 gives "24".
     */
    private String getNextHour(long seconds_full) {
        return twoDigitString(Math.min(seconds_full / 3600 + 1, 24));
    }

    /**
     * HH:MM, or HH:MM:SS when seconds are nonzero: 3725 gives "01:02:05" and 3720 gives "01:02".
     */
    private String getDurationString(long seconds_full) {
        long hours = seconds_full / 3600 ;
        long minutes = (seconds_full % 3600) / 60;
        long seconds = (seconds_full % 3600) % 60;

        if (seconds > 0) {
            return twoDigitString(hours)   + ":" +
                    twoDigitString(minutes) + ":" +
                    twoDigitString(seconds);
        } else {
            return twoDigitString(hours)   + ":" +
                    twoDigitString(minutes);
        }
    }

    /**
     * Pads single digits with a leading zero; values of 100 or more are returned unchanged.
     */
    private String twoDigitString(long number) {
        if (number == 0) {
            return "00";
        }

        if (number < 10) {
            return "0" + number;
        }

        return number + "";
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Both detectors see every event after the children. Flags set by their callbacks are
        // cleared below on the same event for down, up, cancel and outside, so a fling's move flag
        // lasts only for its up event.
        boolean result = super.dispatchTouchEvent(event);
        final int action = event.getAction();
        result |= gesture_detector.onTouchEvent(event);
        result |= scale_detector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_DOWN) {
            timeline_zoom = false;
            timeline_move = false;
        } else if (action == MotionEvent.ACTION_UP) {
            timeline_move = false;
            timeline_zoom = false;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            timeline_move = false;
            timeline_zoom = false;
        } else if (action == MotionEvent.ACTION_OUTSIDE) {
            timeline_move = false;
            timeline_zoom = false;
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isInEditMode()) return;

        Rect out_bounds = new Rect();
        graduation_text.getTextBounds("00", 0, 2, out_bounds);
        graduation_text_width = out_bounds.width();

        graduation_bold_text.getTextBounds("00", 0, 2, out_bounds);
        graduation_bold_text_width = out_bounds.width();
        graduation_bold_text_height = out_bounds.height();
        timeline_rect.set(0,
                graduation_bold_text_height + h*timeline_margin_top,
                w,
                h);
        timelineChangeListener.onTimelineRectChanged(timeline_rect);
        // Each label is budgeted at twice the bold label width; a 1080 px strip with 30 px labels
        // allows 18.
        max_text_graduation = (int)(timeline_rect.width() / (graduation_bold_text_width * 2));
        viewRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

        if (break_move_begin_timeline == null) {
            // A shift of 0 makes the begin glow opaque at its left edge, fading rightward; 1
            // mirrors it for the end glow.
            break_move_begin_timeline = generateGlowBitmap(0, false);
        }
        if (break_move_end_timeline == null) {
            break_move_end_timeline = generateGlowBitmap(1, false);
        }
    }

    @SuppressWarnings("SameParameterValue")
    private Bitmap generateGlowBitmap(float shift, boolean circled) {
        final float dp30 = Utils.pixelSizeFromDp(30);
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap((int)dp30, (int)timeline_rect.height(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setDither(true);
            Canvas canvas = new Canvas(bmp);
            if (!circled) {
                paint.setShader(new LinearGradient(bmp.getWidth() - dp30 * shift, bmp.getHeight() / 2,
                        dp30 * shift, bmp.getHeight() / 2, 0x00000000, controlColor, Shader.TileMode.CLAMP));
                canvas.drawPaint(paint);
            } else {
                paint.setShader(new RadialGradient(bmp.getWidth() / 2, bmp.getHeight() / 2, bmp.getHeight(), controlColor, 0x00000000, Shader.TileMode.CLAMP));
                canvas.drawOval(new RectF(bmp.getWidth() / 4, 0, bmp.getWidth() - (bmp.getWidth() / 4), bmp.getHeight()), paint);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bmp;
    }

    private void drawWidgetBackground(Canvas canvas) {
        // Fills the band from the strip's top to its bottom across the whole view and draws a
        // divider along the top.
        canvas.drawRect(0, timeline_rect.top, getWidth(), timeline_rect.bottom, backgroundPaint);
        // rect: left, top, right, bottom
        canvas.drawLine(0, timeline_rect.top, getWidth(), timeline_rect.top, dividerPaint);
    }

    private void drawRecordRect(Interval interval, Canvas canvas) {
        // Bars are inset by 10% of the strip height at top and bottom; their x extent comes
        // straight from the interval's start and finish.
        archive_records_rect.set(
                getOffsetByPosition(interval.getStart()), timeline_rect.top + timeline_rect.height() * 0.1f,
                getOffsetByPosition(interval.getFinish()), timeline_rect.bottom - timeline_rect.height() * 0.1f
        );
        Paint paint = getActivityLevelColor(interval.getActivity(), interval.hasSound());
        canvas.drawRect(archive_records_rect, paint);
    }

    private void drawArchiveRecords(Canvas canvas) {
        // The clip keeps bars from spilling outside the strip; canvases that reject clipPath leave
        // drawing unclipped.
        canvas.save();
        try {
            clipPath.reset();
            clipPath.addRect(timeline_rect, Path.Direction.CW);
            canvas.clipPath(clipPath, Region.Op.INTERSECT);
        } catch (Exception ex) {
            // not supported
        }
        synchronized (intervalFence) {
            for (int i = 0; i != intervals.size(); i++) {
                Interval part = intervals.get(i);
                //May be need optimize (when, for example, polymorphically passing to interval)
                if (insideTimeline(part))
                    drawRecordRect(part, canvas);
            }
        }
        synchronized (recordsFence) {
            if (records != null) {
                // Walks the visible range in steps of roughly one pixel's worth of seconds, at
                // least 1: a 86400-second window on 1080 px steps by 80. A found interval draws a
                // bar and resumes at its finish; a miss advances one step.
                int step = Math.max(1, (int) (this.duration / timeline_rect.width()));
                int end = (int) getPositionByOffset(timeline_rect.right);
                int current = (int) getPositionByOffset(timeline_rect.left);
                while (current < end) {
                    Interval interval = records.getIntervalFromTime(current, step, end);
                    if (interval != null) {
                        current = (int)interval.getFinish();
                        drawRecordRect(interval, canvas);
                    } else {
                        current += step;
                    }
                }
            }
        }
        // The loading message appears only when neither source has anything to draw.
        if (records == null && intervals.isEmpty()){
            canvas.drawText(
                    loading_timeline_text,
                    getWidth() /2 - loading_timeline_bound.width() / 2,
                    timeline_rect.bottom - (timeline_rect.height() - loading_timeline_bound.height()) / 2,
                    graduation_text
            );
        }

        // Glows are drawn only while their fade animation runs, with the animated alpha coming
        // from the glow paint.
        if (break_move_begin_timeline_animation.isRunning()) {
            if (break_move_begin_timeline != null) {
                canvas.drawBitmap(
                        break_move_begin_timeline,
                        timeline_rect.left,
                        timeline_rect.top,
                        break_timeline_begin_glow);
            } else {
                move_break_begin_path.moveTo(timeline_rect.left, timeline_rect.top);
                move_break_begin_path.lineTo(timeline_rect.left, timeline_rect.bottom);
                canvas.drawPath(move_break_begin_path, break_timeline_begin_glow);
            }
        }

        if (break_move_end_timeline_animation.isRunning()) {
            if (break_move_end_timeline != null) {
                // Both bitmaps share the same 30 dp width, so either one's width places the end
                // glow flush with the right edge.
                canvas.drawBitmap(
                        break_move_end_timeline,
                        timeline_rect.right - break_move_begin_timeline.getWidth(),
                        timeline_rect.top,
                        break_timeline_end_glow);
            } else {
                move_break_end_path.moveTo(timeline_rect.right, timeline_rect.top);
                move_break_end_path.lineTo(timeline_rect.right, timeline_rect.bottom);
                canvas.drawPath(move_break_end_path, break_timeline_end_glow);
            }
        }
        canvas.restore();
    }

    private void drawTimeline(Canvas canvas) {
        // Labels sit in the gap above the strip, lifted by 10% of that gap.
        float _padding = timeline_rect.top * 0.1f;

        long duration = end_seconds - begin_seconds;

        int LINE_SEGMENT = current_sensitivity.line_segment;
        int LINE_GRADUATION =  current_sensitivity.line_graduation;
        int TEXT_GRADUATION = current_sensitivity.text_graduation;
        int TEXT_BOLD_GRADUATION = current_sensitivity.text_bold_graduation;

        while ((duration / TEXT_GRADUATION) > max_text_graduation) TEXT_GRADUATION *= 2;

        // Rows from H2 down, windows of 2 hours or less, get pinned hour hints at both ends. Tick
        // labels that would collide with those hints are suppressed.
        boolean _is_hour = current_sensitivity.ordinal() >= GradationSensitivity.H2.ordinal();

        String last_hour_text = null;
        float hour_missing_region_left = 0;
        float hour_missing_region_right = 0;
        if (_is_hour) {
            hour_missing_region_left = graduation_bold_text_width;
            hour_missing_region_right = getWidth() - graduation_bold_text_width;
        }
        // Steps one second at a time until the first tick mark, then jumps a whole segment per
        // pass. Labels are still reached because every label spacing in the table, doubled or not,
        // is a multiple of its segment spacing.
        for (long i = begin_seconds; i <= end_seconds; i++) {
            float pos = getOffsetByPosition(i);
            boolean _graduation_bold;
            // A multiple of the label spacing that is not on the hour sets the flag: it gets a
            // regular minute label and a taller minor tick. Hour positions clear it and get bold
            // hour labels.
            if (i % TEXT_GRADUATION == 0) {
                if (i % TEXT_BOLD_GRADUATION == 0) {
                    _graduation_bold = false;
                } else {
                    _graduation_bold = true;
                }
            } else {
                _graduation_bold = false;
            }

            if (i % TEXT_GRADUATION == 0) {
                if (!_graduation_bold) {
                    last_hour_text = getHourDurationString(i);
                    long hours = i / 3600;
                    // Hour 24 is shifted left by a full label width so it stays inside; hour 0 is
                    // not shifted, and other hours are roughly centred on the tick.
                    float offset = hours == 24 ? graduation_bold_text_width : hours == 0 ? 0 : (graduation_bold_text_width / 2) - 3.0f;
                    // The hour text is recorded even when the label is suppressed, because the end
                    // hint below compares against it.
                    if (! _is_hour || (pos - offset > hour_missing_region_left && pos - offset < hour_missing_region_right - graduation_bold_text_width))
                    canvas.drawText(
                            last_hour_text,
                            pos - offset,
                            // margin from _padding
                            timeline_rect.top - _padding - graduation_bold_text_height,
                            graduation_bold_text
                    );
                } else {
                    float offset =
                            graduation_text_width / 2;
                    // Minute labels are centred on the tick and sit MINUTES_OFFSET pixels lower
                    // than hour labels.
                    if (! _is_hour || (pos - offset > hour_missing_region_left && pos - offset < hour_missing_region_right - graduation_text_width))
                    canvas.drawText(
                            getMinuteDurationString(i),
                            pos - offset,
                            // margin from _padding
                            timeline_rect.top - _padding + MINUTES_OFFSET - graduation_bold_text_height,
                            graduation_text
                    );
                }
            }

            // Major ticks are 1.8 dp wide and 5 dp tall; after one, the loop skips ahead so no
            // minor tick is drawn on the same second.
            if (i % LINE_GRADUATION == 0) {
                graduation_paint.setStrokeWidth(Utils.pixelSizeFromDp(1.8f));

                canvas.drawLine(
                        pos - graduation_paint.getStrokeWidth() / 2, timeline_rect.top - Utils.pixelSizeFromDp(5),
                        pos - graduation_paint.getStrokeWidth() / 2, timeline_rect.top,
                        graduation_paint
                );

                // skip to the next segment mark
                i += LINE_SEGMENT - 1;
                continue; // can't draw two graduation marks at the same place.
            }

            // Minor ticks are thicker and taller at minute-label positions. The loop then skips to
            // the next segment.
            if (i % LINE_SEGMENT == 0) {
                graduation_paint.setStrokeWidth(_graduation_bold ? Utils.pixelSizeFromDp(1) : Utils.pixelSizeFromDp(0.5f));

                canvas.drawLine(
                        pos - graduation_paint.getStrokeWidth() / 2, timeline_rect.top - Utils.pixelSizeFromDp(_graduation_bold ? 3 : 1.4f),
                        pos - graduation_paint.getStrokeWidth() / 2, timeline_rect.top,
                        graduation_paint
                );
                // skip to the next segment mark
                i += LINE_SEGMENT - 1;
            }
        }

        // The left hint always shows the hour containing begin_seconds.
        if (_is_hour) {
            float hour_floating_y = timeline_rect.top - _padding - graduation_bold_text_height;
            float hour_floating_x_begin = timeline_rect.left;
            float hour_floating_x_end = getWidth() - graduation_bold_text_width;

            canvas.drawText(
                    getHourDurationString(begin_seconds),
                    hour_floating_x_begin,
                    // margin from _padding
                    hour_floating_y,
                    graduation_hint_text
            );

            // If the last hour label seen matches the end's hour, or none was seen, the right hint
            // shows the next hour. For 10:20–10:50 no hour tick is reached, so it reads "11";
            // otherwise it shows the end's own hour.
            if (last_hour_text != null && last_hour_text.equals(getHourDurationString(end_seconds))) {
                canvas.drawText(
                        getNextHour(end_seconds),
                        hour_floating_x_end,
                        // margin from _padding
                        hour_floating_y,
                        graduation_hint_text
                );
            } else if (last_hour_text == null) {
                canvas.drawText(
                        getNextHour(end_seconds),
                        hour_floating_x_end,
                        // margin from _padding
                        hour_floating_y,
                        graduation_hint_text
                );
            } else {
                canvas.drawText(
                        getHourDurationString(end_seconds),
                        hour_floating_x_end,
                        // margin from _padding
                        hour_floating_y,
                        graduation_hint_text
                );
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so background, bars, scale and cursors paint over any child
        // views, cursors last.
        if (! isInEditMode()) {
            drawWidgetBackground(canvas);
            drawArchiveRecords(canvas);
            drawTimeline(canvas);
            for (CursorIndicator cursor: cursors) {
                cursor.onDrawOver(canvas);
            }
        }
    }

    /**
     * Positive values move the window earlier. At either day edge the window is pinned there with
     * its length kept: begin 1000..4600 moved by 1500 becomes 0..3600. Glows fire only when
     * animation is requested.
     */
    public void moveTimelineBy(long value, boolean animation) {
        long begin_new = begin_seconds - value;
        long end_new = end_seconds - value;
        if (begin_new < 0) {
            if (animation) break_move_begin_timeline_animation.start();
            begin_new = 0;
            end_new = this.end_seconds - this.begin_seconds;
        } else if (end_new > seconds_in_day) {
            if (animation) break_move_end_timeline_animation.start();
            begin_new = this.begin_seconds;
            // For 84000..86000 moved by -1000, the end would pass 86400, so the window becomes
            // 84400..86400.
            begin_new = seconds_in_day - this.end_seconds + begin_new ;
            end_new = seconds_in_day;
        }
        setTimelineRange(begin_new, end_new);
    }

    public long getCurrentPosition() {
        return currentProgress;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (break_move_begin_timeline_animation != null) {
            break_move_begin_timeline_animation.stop();
        }
        if (break_move_end_timeline_animation != null) {
            break_move_end_timeline_animation.stop();
        }
        for (CursorIndicator cursor : cursors) cursor.onSetSettled();
        if (fading_move_timeline_animation != null) {
            fading_move_timeline_animation.stop();
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return true;
    }

    /**
     * Drives a paint's alpha from a start value to a finish value with a Timer ticking every 50
     * ms, redrawing the view on each tick. isRunning is what tells drawArchiveRecords to draw the
     * glow.
     */
    private class PaintAlphaAnimation {
        private Paint animation_paint = null;
        private int start_alpha_value;
        private int finish_alpha_value;
        private int duration;
        private int interpolation_chunk;
        private float progress = 0;
        private float direction = 1;

        private Timer animation_timer = null;

        private PaintAlphaAnimationListener listener = null;

        PaintAlphaAnimation(Paint for_paint, int start_value, int finish_value, int time) {
            animation_paint = for_paint;
            start_alpha_value = start_value;
            finish_alpha_value = finish_value;
            duration = time;
            interpolation_chunk = 50;
        }

        /**
         * Ping-pongs progress between 0 and 1 indefinitely, reversing at each end; only stop ends
         * it.
         */
        public synchronized void flash() {
            stop();
            animation_timer = new Timer(getClass().getName());
            animation_timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    progress += ((float)(interpolation_chunk) / (float)duration) * direction;
                    if (progress >= 1) {
                        direction = -1.0f;
                    }

                    if (progress <= 0) {
                        direction = 1.0f;
                    }


                    progress = Math.max(0.0f, Math.min(progress, 1.0f));
                    //поиск среднего
                    int value = start_alpha_value + (int)((float)(finish_alpha_value - start_alpha_value) * progress);
                    animation_paint.setAlpha(value);
                    postInvalidate();
                }
            }, 0, interpolation_chunk);
        }

        /**
         * Each tick adds 50/duration to progress: 0.1 for 500 ms. The first tick, at no delay,
         * sets alpha to 100 − 100·0.1 = 90, and the tenth reaches 0.
         */
        public synchronized void start() {
            stop();
            animation_timer = new Timer(getClass().getName());
            animation_timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    progress += (float)(interpolation_chunk) / (float)duration;

                    progress = Math.min(progress, 1.0f);
                    //поиск среднего
                    int value = start_alpha_value + (int)((float)(finish_alpha_value - start_alpha_value) * progress);
                    animation_paint.setAlpha(value);
                    ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                            // Completion is detected on the UI thread: the timer stops, then the
                            // listener is told.
                            if (progress >= 1) {
                                stop();
                                if (listener != null) listener.onAnimationComplete(PaintAlphaAnimation.this);
                            }
                        }
                    });
                }
            }, 0, interpolation_chunk);
        }

        /**
         * Resets progress and leaves the paint at the finish alpha, which is invisible for both
         * glows.
         */
        public synchronized void stop() {
            progress = 0;
            if (animation_timer != null) {
                animation_timer.cancel();
                animation_timer.purge();
                animation_timer = null;
            }
            this.animation_paint.setAlpha(finish_alpha_value);
        }

        /**
         * Running means a timer exists, so a finished or stopped animation reports false.
         */
        public synchronized boolean isRunning() {
            return animation_timer != null;
        }

        public void setListener(PaintAlphaAnimationListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Overlay drawn on top of the scale each frame; setProgress and detach switch it between
     * settled and indeterminate states.
     */
    public interface CursorIndicator {
        void onDrawOver(Canvas canvas);
        void onSetSettled();
        void onSetIdenterminate();
    }

    /**
     * Receives the time in seconds under a single or double tap.
     */
    public interface OnChangePositionListener {
        void onChangePositionRequest(long pos_in_sec);
    }

    /**
     * Receives every clamped range change and each new strip rectangle from onSizeChanged.
     */
    public interface OnTimelineChangeListener {
        void onRangeChanged(long begin_seconds, long end_seconds);
        void onTimelineRectChanged(RectF new_rect);
    }

    private interface PaintAlphaAnimationListener {
        void onAnimationComplete(PaintAlphaAnimation animation);
    }

    private interface MoveTimelineAnimationListener {
        void onAnimationComplete(MoveTimelineAnimation animation);
    }

    private interface Animation {
        void start();
        void stop();
    }

    /**
     * Runs the move first and starts the zoom only when the move ends; stop cancels both.
     */
    private class MoveAndZoomAnimation implements Animation {

        private MoveTimelineAnimation moveAnimation;
        private SmoothZoomTimelineAnimation zoomAnimation;

        MoveAndZoomAnimation(int moveTo, int duration, int sens1, int sens2, long focus) {
            moveAnimation = new MoveTimelineAnimation(moveTo, duration);
            zoomAnimation = new SmoothZoomTimelineAnimation(sens1, sens2, focus);
        }

        @Override
        synchronized public void start() {
            // The zoom is chained through the move's end action, so it starts only after a move
            // that was not cancelled.
            moveAnimation.doOnEnd(() -> {
                zoomAnimation.start();
            }).start();
        }

        @Override
        synchronized public void stop() {
            moveAnimation.stop();
            zoomAnimation.stop();
        }
    }

    /**
     * Animates a shift of the window by a total number of seconds, decelerating. Each frame
     * applies only the change since the previous frame.
     */
    private class MoveTimelineAnimation implements Animation {
        private Runnable endAction;
        private int moveByValue;
        private int duration;
        private ValueAnimator moveAnimator;
        private MoveTimelineAnimationListener listener = null;

        private int lastGain = 0;

        MoveTimelineAnimation(int moveByValue, int duration) {
            this.moveByValue = moveByValue;
            this.duration = duration;
        }

        /** Specify action to do on animation stop, one shot */
        private MoveTimelineAnimation doOnEnd(Runnable end) {
            this.endAction = end;
            return this;
        }

        @Override
        synchronized public void start() {
            // A second start while this one is running is ignored.
            if (moveAnimator != null)
                return;
            moveAnimator = ValueAnimator.ofInt(0, moveByValue).setDuration(duration);
            moveAnimator.setInterpolator(new DecelerateInterpolator(TIMELINE_ANIMATION_INTERPOLATOR_VALUE));
            moveAnimator.addUpdateListener(valueAnimator -> {
                int value = (int)valueAnimator.getAnimatedValue();
                // Frames reporting 0, 300 and 520 move by 300, then 220, so the total shift equals
                // moveByValue.
                moveTimelineBy(value - lastGain, true);
                lastGain = value;
            });
            moveAnimator.addListener(new SimpleAnimatorListener() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing moveAnimator here makes a later stop a no-op before the listener
                    // and the end action run.
                    stop();
                    if (listener != null) listener.onAnimationComplete(MoveTimelineAnimation.this);
                    if (endAction != null) endAction.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancel is followed by an end callback. Clearing endAction here keeps a
                    // cancelled move from starting the chained zoom.
                    moveAnimator = null;
                    endAction = null;
                }
            });
            moveAnimator.start();
        }

        @Override
        synchronized public void stop() {
            if (moveAnimator != null) {
                moveAnimator.cancel();
                moveAnimator = null;
            }
        }

        public void setListener(MoveTimelineAnimationListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Animates the visible duration from one value in seconds to another, keeping a fixed time
     * under the same pixel.
     */
    private class SmoothZoomTimelineAnimation implements Animation {
        private int start;
        private int end;
        private long pivot;
        private ValueAnimator zoomAnimator;

        SmoothZoomTimelineAnimation(int start, int end, long pivot) {
            this.start = start;
            this.end = end;
            this.pivot = pivot;
        }

        @Override
        public void start() {
            zoomAnimator = ValueAnimator.ofInt(start, end);
            zoomAnimator.setDuration(TIMELINE_ANIMATION_DURATION);
            zoomAnimator.setInterpolator(new DecelerateInterpolator(TIMELINE_ANIMATION_INTERPOLATOR_VALUE));
            // The pivot's pixel offset is recomputed every frame, because the previous frame has
            // already changed the range.
            zoomAnimator.addUpdateListener(animator -> setTimelineDuration((int) animator.getAnimatedValue(),
                    getOffsetByPosition(pivot)));
            zoomAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    zoomAnimator = null;
                }
            });
            zoomAnimator.start();
        }

        @Override
        synchronized public void stop() {
            if (zoomAnimator != null) {
                zoomAnimator.cancel();
                zoomAnimator = null;
            }
        }
    }
}
