/*
 * Builds CarouselSelectorView in code inside the launched activity, adding TextView items through
 * addView as inflation adds declared children. A listener records every change as old index, new
 * index and the new item's text. One run of three forward clicks, one back click and three swipes
 * checks each step and the wrap at both ends, and a one-item carousel then checks that both arrows
 * are hidden.
 */
package dssl.client.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.Start;

/**
 * The carousel in the app's activity, its items added as the layout inflater
 * adds a declared child, flips by its arrows and by a swipe, wraps around and tells its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class CarouselSelectorViewTest {

    /**
     * Each item and the carousel itself are 100 px high; the looper is drained after adding so
     * that the view is attached and laid out before it is clicked or touched.
     */
    private static CarouselSelectorView carousel(MainActivity activity, String... items) {
        CarouselSelectorView carousel = new CarouselSelectorView(activity);
        for (String item : items) {
            TextView text = new TextView(activity);
            text.setText(item);
            carousel.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        }
        activity.addContentView(carousel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        shadowOf(Looper.getMainLooper()).idle();
        return carousel;
    }

    /**
     * Only a down and an up, 100 ms and (toX - fromX) px apart with no move events between; y 50
     * is the middle of the 100 px carousel.
     */
    private static void swipe(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    @Test
    public void flipsByArrowsAndSwipesAndWraps() throws Exception {
        MainActivity activity = Start.launch();
        CarouselSelectorView carousel = carousel(activity, "one", "two", "three");
        List<String> changes = new ArrayList<>();
        // The listener gets the old index, and the new index and item are read back from the
        // sender, so each entry shows both ends of a change.
        carousel.setOnSelectedIndexChangeListener((sender, oldIndex) ->
                changes.add(oldIndex + ">" + ((CarouselSelectorView) sender).selectedIndex()
                        + " " + ((TextView) ((CarouselSelectorView) sender).selectedItem()).getText()));
        View back = carousel.findViewById(R.id.carousel_selector_back);
        View forward = carousel.findViewById(R.id.carousel_selector_forward);
        // With three items the back arrow shows even at index 0, since going back wraps to the
        // last item.
        assertEquals(View.VISIBLE, back.getVisibility());

        // From index 0: forward gives 1 and 2, the third forward wraps 2 to 0, and back wraps 0 to
        // 2.
        forward.performClick();
        forward.performClick();
        forward.performClick();
        back.performClick();
        // Leftward from 200 to 100 moves forward (2 to 0, a wrap); each rightward swipe moves
        // back, 0 to 2 and then 2 to 1.
        swipe(carousel, 200, 100);
        swipe(carousel, 100, 200);
        swipe(carousel, 100, 200);
        assertEquals(List.of("0>1 two", "1>2 three", "2>0 one", "0>2 three", "2>0 one", "0>2 three", "2>1 two"), changes);

        // Both carousels now share one content view and the same arrow ids, so the arrows are
        // looked up on each carousel, not on the activity.
        CarouselSelectorView single = carousel(activity, "only");
        // With one item there is nothing to flip to, and both arrows are INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, single.findViewById(R.id.carousel_selector_back).getVisibility());
        assertEquals(View.INVISIBLE, single.findViewById(R.id.carousel_selector_forward).getVisibility());
    }
}
