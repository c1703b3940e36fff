/*
 * Each setter stores its flag and calls invalidate, so onDraw picks the colour again on the next
 * pass; the selected flag is View's own setSelected state.
 */
package dssl.client.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * One cell of the editor's grid, filled by state: highlight (a camera dragged over it), else
 * selected (a camera is assigned), else preselected (the next camera goes here), else empty. It
 * shows the cell's number, the position key without "<pattern>_".
 */
public class PatternView extends View {
    private final String number;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean preselected = false;
    private boolean highlight = false;

    public PatternView(Context context, String pattern, String positionKey) {
        super(context);
        // Removes every occurrence of the pattern plus underscore; for example, pattern "grid" and
        // key "grid_3" give "3".
        number = positionKey.replace(pattern + "_", "");
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setPreselected(boolean preselected) {
        this.preselected = preselected;
        invalidate();
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int inset = Math.round(2 * getResources().getDisplayMetrics().density);
        paint.setColor(highlight ? 0xFFFFA000 : isSelected() ? 0xFF2E7D32 : preselected ? 0xFF1565C0 : 0xFF9E9E9E);
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
        paint.setColor(0xFFFFFFFF);
        // A third of the shorter side, never under 12 px: a 90×60 px cell gets 20 px, and a 24 px
        // cell gets 12 px.
        paint.setTextSize(Math.max(12, Math.min(getWidth(), getHeight()) / 3f));
        // ascent is negative and descent positive, so this baseline puts the middle of the text's
        // box at the middle of the cell.
        canvas.drawText(number, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
