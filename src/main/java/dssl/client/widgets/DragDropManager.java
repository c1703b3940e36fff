/*
 * Runs a drag-and-drop gesture over one window. startDragging draws the source into a translucent
 * bitmap on the decor view's overlay. It also swaps the window callback for a proxy that sends
 * touch events to onTouch and forwards every other call to the saved callback. onTouch hit-tests
 * the zones, reports entering and leaving, and moves the snapshot under the finger. On UP or
 * CANCEL, finish restores the callback, removes the overlay and clears the zones before the
 * listener hears of the drop or cancel. A non-null listener marks a drag in progress.
 */
package dssl.client.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import dssl.client.MainActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Drags an item onto one of the registered drop zones. Once a drag starts it takes over the touch
 * gesture: the window's touch events come here until the finger lifts, and the views that had the
 * gesture get a CANCEL first, so no click or long click follows. A snapshot of the source, scaled,
 * follows the finger. Zones are hit-tested at each move, so zones added after the start and
 * scrolled zones count.
 */
public class DragDropManager {

    public interface DropZoneListener {
        void onDragZoneEntered(View dropZone, Object item);

        void onDragZoneLeft(View dropZone, Object item);

        void onDropped(View dropZone, Object item);

        void onDragCancel(Object item);
    }

    private final Window window;
    private final List<View> zones = new ArrayList<>();
    /**
     * The callback in place before the drag: finish puts it back, and the proxy forwards every
     * non-touch call to it.
     */
    private Window.Callback windowCallback = null;
    private DropZoneListener listener = null;
    private Object item = null;
    private View zone = null;
    private BitmapDrawable snapshot = null;
    /**
     * Set on the first touch event of a drag, so the views that had the gesture get a single
     * CANCEL.
     */
    private boolean gestureCancelled = false;

    public DragDropManager(MainActivity activity) {
        window = activity.getWindow();
    }

    public boolean isDragging() {
        return listener != null;
    }

    public void startDragging(View source, Object item, DropZoneListener listener, float scale) {
        // Ending an old drag here tells its listener nothing, and finish also clears the zones, so
        // zones for the new drag must be added after this call.
        if (isDragging()) {
            finish();
        }
        this.item = item;
        this.listener = listener;
        zone = null;
        gestureCancelled = false;

        // At least 1 on each side, because createBitmap rejects a zero size, as from a view not
        // yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, source.getWidth()), Math.max(1, source.getHeight()), Bitmap.Config.ARGB_8888);
        source.draw(new Canvas(bitmap));
        snapshot = new BitmapDrawable(source.getResources(), bitmap);
        snapshot.setAlpha(200);
        int[] location = new int[2];
        source.getLocationInWindow(location);
        // Starts at the source's window position, scaled: a 100x40 view with scale 1.5 gives a
        // 150x60 snapshot.
        snapshot.setBounds(location[0], location[1], location[0] + Math.round(source.getWidth() * scale),
                location[1] + Math.round(source.getHeight() * scale));
        window.getDecorView().getOverlay().add(snapshot);

        windowCallback = window.getCallback();
        window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("dispatchTouchEvent")) {
                        return onTouch((MotionEvent) args[0]);
                    }
                    try {
                        return method.invoke(windowCallback, args);
                    } catch (InvocationTargetException e) {
                        // Rethrows the forwarded call's own exception rather than the reflection
                        // wrapper.
                        throw e.getCause();
                    }
                }));
    }

    public void addDropZone(View zone) {
        zones.add(zone);
    }

    public void clearZones() {
        zones.clear();
    }

    /**
     * Coordinates are the window's.
     */
    private boolean onTouch(MotionEvent event) {
        if (!gestureCancelled) {
            gestureCancelled = true;
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            windowCallback.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        View under = zoneAt(event.getX(), event.getY());
        // Leaving is reported before entering, and only when the zone under the finger changes.
        if (under != zone) {
            if (zone != null) listener.onDragZoneLeft(zone, item);
            if (under != null) listener.onDragZoneEntered(under, item);
            zone = under;
        }
        Rect bounds = snapshot.getBounds();
        // Centres the snapshot on the finger, keeping its size: a 150x60 snapshot at (300, 200)
        // spans 225 to 375 across and 170 to 230 down.
        int left = Math.round(event.getX()) - bounds.width() / 2;
        int top = Math.round(event.getY()) - bounds.height() / 2;
        snapshot.setBounds(left, top, left + bounds.width(), top + bounds.height());
        window.getDecorView().invalidate();

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Copied before finish clears the fields, so the listener is called after the drag is
            // over and may start another.
            DropZoneListener listener = this.listener;
            Object item = this.item;
            View target = action == MotionEvent.ACTION_UP ? zone : null;
            finish();
            if (target != null) {
                listener.onDropped(target, item);
            } else {
                listener.onDragCancel(item);
            }
        }
        // Consumes every event, so no view gets a touch until the drag ends.
        return true;
    }

    private View zoneAt(float x, float y) {
        int[] location = new int[2];
        for (View zone : zones) {
            zone.getLocationInWindow(location);
            // Hidden zones are skipped, and when zones overlap the first one added wins.
            if (zone.isShown() && x >= location[0] && x < location[0] + zone.getWidth()
                    && y >= location[1] && y < location[1] + zone.getHeight()) {
                return zone;
            }
        }
        return null;
    }

    private void finish() {
        window.setCallback(windowCallback);
        window.getDecorView().getOverlay().remove(snapshot);
        listener = null;
        item = null;
        zone = null;
        zones.clear();
    }
}
