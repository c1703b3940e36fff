/*
 * Opens and closes the panel by translating the whole view, never by changing its layout. place
 * turns the open flag and the orientation into that translation, and every toggle, orientation
 * change and size change runs it again. Padding keeps the children off the handle strip, onDraw
 * paints the strip, and onTouchEvent toggles the panel when a touch lifts on the strip.
 */
package dssl.client.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side panel that slides over the content from one edge of its FrameLayout parent. Closed, it
 * leaves its handle strip (drawn on the edge facing the content) in view; a tap on the handle
 * opens or closes it. It starts open.
 */
public class PanelSlidingDrawer extends FrameLayout {
    private static final int LEFT = 0;
    public static final int BOTTOM = 3;

    /**
     * 24 dp in pixels, rounded; at density 2 this is 48 px, the strip left in view when closed.
     */
    private final int handleSize = Math.round(24 * getResources().getDisplayMetrics().density);
    private final Paint handlePaint = new Paint();
    private int orientation = LEFT;
    private boolean opened = true;

    public PanelSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        handlePaint.setColor(0xFF607D8B);
        // For LEFT the handle is the right edge, so right padding keeps children off it;
        // setOrientation swaps this for top padding on BOTTOM.
        setPadding(0, 0, handleSize, 0);
    }

    /**
     * LEFT: full height along the left edge; BOTTOM: full width along the bottom edge. The
     * panel's XML width is its size across the edge in both cases.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (orientation == BOTTOM && getLayoutParams() instanceof LayoutParams) {
            LayoutParams params = (LayoutParams) getLayoutParams();
            params.height = params.width;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            setLayoutParams(params);
            setPadding(0, handleSize, 0, 0);
        }
        place();
    }

    private void open() {
        opened = true;
        place();
    }

    public void close() {
        opened = false;
        place();
    }

    private void place() {
        boolean bottom = orientation == BOTTOM;
        // Closed LEFT moves left by width minus handle. For example, a 300 px wide panel with a 48
        // px handle moves −252 px, leaving the 48 px strip on screen. Closed BOTTOM moves down by
        // height minus handle in the same way.
        setTranslationX(opened || bottom ? 0 : handleSize - getWidth());
        setTranslationY(opened || !bottom ? 0 : getHeight() - handleSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before layout the width and height are 0, so an earlier place gave no useful offset;
        // this reruns it with the real sizes.
        place();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (orientation == BOTTOM) {
            canvas.drawRect(0, 0, getWidth(), handleSize, handlePaint);
        } else {
            canvas.drawRect(getWidth() - handleSize, 0, getWidth(), getHeight(), handlePaint);
        }
    }

    /**
     * Touches that no child takes land here: the panel keeps them from the content below, and a
     * tap on the handle toggles the panel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean onHandle = orientation == BOTTOM ? event.getY() < handleSize : event.getX() >= getWidth() - handleSize;
        if (event.getActionMasked() == MotionEvent.ACTION_UP && onHandle) {
            if (opened) close(); else open();
        }
        // Returning true on ACTION_DOWN is what makes the matching ACTION_UP arrive here.
        return true;
    }
}
