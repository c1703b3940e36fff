/*
 * A ProgressBar inflated from XML with the platform's horizontal bar as its default style, so it
 * shows a bar rather than a spinner.
 */
package dssl.client.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The AirLink progress: a horizontal bar (its art is a plain placeholder); max sets how long the
 * broadcast runs.
 */
public class MaskedProgress extends ProgressBar {
    public MaskedProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
