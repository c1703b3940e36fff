/*
 * Sizes each child to the largest rectangle with the display's width-to-height ratio that fits the
 * space offered, then centres it, while the layout itself takes the full offered size.
 */
package dssl.client.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Hosts the editor's grid: it fits its children to its own bounds, keeping the screen's aspect
 * ratio, centred.
 */
public class DownscaleLayout extends FrameLayout {
    public DownscaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Ratio of the whole display, not of this view: a 1080x1920 display gives 0.5625.
        float aspect = (float) getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().heightPixels;
        // Fits by height first, then clamps by width: for 1000x1000 offered at ratio 0.5625,
        // childWidth is min(1000, 563) = 563 and childHeight is min(1000, round(563 / 0.5625) =
        // 1001) = 1000.
        int childWidth = Math.min(width, Math.round(height * aspect));
        int childHeight = Math.min(height, Math.round(childWidth / aspect));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // Half the leftover space on each axis, in this layout's own coordinates.
            int x = (right - left - getChildAt(i).getMeasuredWidth()) / 2;
            int y = (bottom - top - getChildAt(i).getMeasuredHeight()) / 2;
            getChildAt(i).layout(x, y, x + getChildAt(i).getMeasuredWidth(), y + getChildAt(i).getMeasuredHeight());
        }
    }
}
