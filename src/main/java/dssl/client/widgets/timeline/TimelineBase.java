/*
 * Holds one Paint per kind of span. The paints copy the colour fields when initActivityLevelColors
 * runs, so a colour changed later shows only after another call.
 */
package dssl.client.widgets.timeline;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import dssl.client.screens.archive.Interval;

/**
 * The colours of a timeline's recorded spans: the subclass sets the three colours from its style,
 * then initActivityLevelColors makes their paints.
 */
public class TimelineBase extends View {
    /**
     * These defaults are used if the subclass sets no colour before the paints are made.
     */
    protected int timelineColor = 0xffff0000;
    protected int unknownTimelineColor = 0xff0000ff;
    protected int soundTimelineColor = 0xffffff00;
    /**
     * Null until initActivityLevelColors runs, so getActivityLevelColor returns null before then.
     */
    private Paint recordPaint, unknownPaint, soundPaint;

    public TimelineBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    Paint makePaintFromColor(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    void initActivityLevelColors() {
        recordPaint = makePaintFromColor(timelineColor);
        unknownPaint = makePaintFromColor(unknownTimelineColor);
        soundPaint = makePaintFromColor(soundTimelineColor);
    }

    /**
     * A span with sound has the sound colour, one of unknown activity the unknown colour, any other
     * the timeline colour.
     */
    Paint getActivityLevelColor(int activity, boolean hasSound) {
        // Sound wins over the activity value: a span with sound and unknown activity still gets
        // the sound paint.
        if (hasSound) return soundPaint;
        return activity == Interval.UNKNOWN_ACTIVITY ? unknownPaint : recordPaint;
    }
}
