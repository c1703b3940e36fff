package dssl.client.widgets;

import android.content.Context;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import dssl.client.screens.setup.TextAdjustedListener;

/**
 * A text view that shrinks its text (never below the minimum size) until it fits its bounds, and
 * tells its listeners the size it settled on. Sizes are in px, also those of setTextSize(float).
 */
public class AutoResizeTextView extends AppCompatTextView {
    private final List<TextAdjustedListener> listeners = new ArrayList<>();
    private float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
    private float reportedSize = -1;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addListener(TextAdjustedListener listener) {
        listeners.add(listener);
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    /**
     * A size set from outside counts as reported, so it is not reported back.
     */
    @Override
    public void setTextSize(float size) {
        reportedSize = size;
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float size = getTextSize();
        TextPaint paint = new TextPaint(getPaint());
        while (size > minTextSize && !fits(paint, size, width, height)) {
            size--;
        }
        size = Math.max(size, minTextSize);
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        if (size != reportedSize) {
            reportedSize = size;
            for (TextAdjustedListener listener : listeners) {
                listener.onTextAdjusted(size, getId());
            }
        }
    }

    private boolean fits(TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        return StaticLayout.Builder.obtain(getText(), 0, getText().length(), paint, width)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .build().getHeight() <= height;
    }
}
