/*
 * Shows one child at a time inside an inflated ViewFlipper and lets the user switch between
 * children with back and forward arrows or a horizontal swipe on this view. Children added after
 * inflation are sent into the flipper, and the arrows are hidden while there are fewer than two
 * items. Each arrow or swipe move loads animations for its direction, records that direction for
 * repeatFlip, and passes the previous index to an optional listener. In the layout editor nothing
 * is inflated, so flipper stays null and the query methods return -1, 0 or null.
 */
package dssl.client.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import dssl.client.R;

public class CarouselSelectorView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    private Context mContext = null;

    private ImageView arrowBack = null;
    private ImageView arrowForward = null;
    private ViewFlipper flipper = null;
    private OnSelectedIndexChangeListener onSelectedIndexChangeListener = null;

    /**
     * Direction of the latest showNext or showPrevious, replayed by repeatFlip; setSelectedIndex
     * leaves it unchanged.
     */
    private Flip last_flip = Flip.NO_FLIP;

    private enum Flip {
        NO_FLIP, FLIP_FORWARD, FLIP_BACK
    }

    public interface OnSelectedIndexChangeListener {
        public void onSelectedIndexChange(View sender, int oldIndex);
    }

    public CarouselSelectorView(Context context) {
        this(context, null);
    }

    public CarouselSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initializeView();
    }

    private void initializeView() {
        if (!isInEditMode()) {
            // Inflating with this as root attaches the layout here and returns this, so the cast
            // holds; flipper is still null during inflation, so the layout's own children go
            // through super.addView into this LinearLayout rather than into the flipper.
            CarouselSelectorView view = (CarouselSelectorView) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.carousel_selector, this);
            arrowBack = (ImageView) view.findViewById(R.id.carousel_selector_back);
            arrowBack.setOnClickListener(this);
            arrowForward = (ImageView) view.findViewById(R.id.carousel_selector_forward);
            arrowForward.setOnClickListener(this);
            flipper = (ViewFlipper) view.findViewById(R.id.carousel_selector_flipper);
            setArrowsVisibility(); //< Без этого вызова даже если элемент один на карусели - стрелки будут гореть
            setOnTouchListener(this);
        }
    }

    private void setArrowsVisibility() {
        // With 0 or 1 children both arrows become INVISIBLE, keeping their space; with 2 or more,
        // or no flipper, they are VISIBLE.
        int visible = flipper != null && flipper.getChildCount() < 2 ? View.INVISIBLE : View.VISIBLE;
        if (arrowForward != null) arrowForward.setVisibility(visible);
        if (arrowBack != null) arrowBack.setVisibility(visible);
    }

    public void showNext() {
        // With 0 or 1 items nothing animates, last_flip keeps its value and the listener is not
        // called.
        if (itemsCount() < 2) return;
        int oldIndex = selectedIndex();
        flipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.go_next_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.go_next_out));
        flipper.showNext();
        last_flip = Flip.FLIP_FORWARD;
        // Runs after the flip, so the listener gets the old index as an argument and can read the
        // new one from selectedIndex().
        if (onSelectedIndexChangeListener != null)
            onSelectedIndexChangeListener.onSelectedIndexChange(this, oldIndex);
    }

    public void showPrevious() {
        if (itemsCount() < 2) return;
        int oldIndex = selectedIndex();
        flipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.go_prev_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.go_prev_out));
        flipper.showPrevious();
        last_flip = Flip.FLIP_BACK;
        if (onSelectedIndexChangeListener != null)
            onSelectedIndexChangeListener.onSelectedIndexChange(this, oldIndex);
    }

    /**
     * Does nothing until an arrow, swipe or direct showNext/showPrevious call has set a direction.
     */
    public void repeatFlip() {
        switch(last_flip) {
            case FLIP_FORWARD:
                showNext();
                break;
            case FLIP_BACK:
                showPrevious();
                break;
            case NO_FLIP:
                break;
        }

    }

    public int selectedIndex() {
        return flipper == null ? -1 : flipper.getDisplayedChild();
    }

    public void setSelectedIndex(int value) {
        if (flipper == null)
            return;

        // Out-of-range values wrap to the opposite end: with 3 items, 3 or 7 becomes 0 and -1 or
        // -5 becomes 2.
        if (value >= itemsCount())
            value = 0;
        else if (value < 0)
            value = itemsCount() - 1;

        int oldIndex = selectedIndex();
        // Selecting the current item sends no event; otherwise the flipper uses whatever in and
        // out animations the last arrow move set.
        if (oldIndex == value)
            return;
        flipper.setDisplayedChild(value);
        if (onSelectedIndexChangeListener != null)
            onSelectedIndexChangeListener.onSelectedIndexChange(this, oldIndex);
    }

    public View selectedItem() {
        return flipper == null ? null : flipper.getCurrentView();
    }

    public View findItemById(int id) {
        // Searches only the flipper's subtree, so views outside the flipper are not found.
        return flipper == null ? null : flipper.findViewById(id);
    }

    public int itemsCount() {
        return flipper == null ? 0 : flipper.getChildCount();
    }

    public void setOnSelectedIndexChangeListener(OnSelectedIndexChangeListener eventListener) {
        this.onSelectedIndexChangeListener = eventListener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Before inflation finishes, children go to this layout itself; afterwards they become
        // carousel items and the arrow visibility is recomputed.
        if (flipper == null) {
            super.addView(child, index, params);
        } else {
            flipper.addView(child, index, params);
            setArrowsVisibility();
        }
    }

    @Override
    public void onClick(View v) {
        // A disabled view ignores arrow clicks.
        if (!isEnabled()) return;
        if (v == arrowBack) {
            showPrevious();
        } else if (v == arrowForward) {
            showNext();
        }
    }

    /**
     * X coordinate of the latest ACTION_DOWN, compared against the ACTION_UP position.
     */
    private float fromPosition;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns true, consuming the gesture so that ACTION_UP is delivered after
        // ACTION_DOWN.
        if (itemsCount() < 2) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fromPosition = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float toPosition = event.getX();
                // A drag from x=300 to x=100 goes forward and one from 100 to 300 goes back; equal
                // positions, as in a tap without movement, leave the selection unchanged.
                if(fromPosition > toPosition) {
                    showNext();
                } else if(fromPosition < toPosition) {
                    showPrevious();
                }
                break;
        }
        return true;
    }
}
