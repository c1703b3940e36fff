/*
 * setChannel, play and stop each store their value and then call update, which looks the channel
 * up in the app's settings and rewrites the label with its name, or falls back to the id's channel
 * field. The container, mode, update and dismiss hooks do nothing, and backPressed, isZoomedOut
 * and getUiMode return fixed values.
 */
package dssl.client.video.v2.videoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import dssl.client.TrassirApp;
import dssl.client.common.interfaces.DragDismissChild;
import dssl.client.restful.Channel;
import dssl.client.restful.ChannelId;

import java.util.Collections;
import java.util.List;

/**
 * Stands for the video renderer's view of one channel, which cannot run here: it shows the
 * channel's name and its play state ("playing" or "stopped") as text, a tariff button (the
 * buttons), a highlight while selected, and offers the calls the review screen makes.
 */
public class VideoView2 extends FrameLayout implements DragDismissChild {
    private final TextView hud;
    private final Button tariffButton;
    private ChannelId channel = null;
    private boolean playing = false;
    private View.OnTouchListener extraTouchListener = null;

    public VideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        hud = new TextView(context);
        hud.setTextColor(Color.WHITE);
        hud.setGravity(Gravity.CENTER);
        addView(hud, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tariffButton = new Button(context);
        tariffButton.setText("Tariff");
        addView(tariffButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        setSelected(false);
    }

    public void setChannel(ChannelId channel) {
        this.channel = channel;
        update();
    }

    public void setContainer(ViewGroup container) {
    }

    public void setSingleVideoMode(boolean singleVideoMode) {
    }

    public void setOnChangeTariffClickListener(Runnable listener) {
        tariffButton.setOnClickListener(v -> listener.run());
    }

    public void setExtraTouchListener(View.OnTouchListener listener) {
        extraTouchListener = listener;
    }

    public void play() {
        playing = true;
        update();
    }

    public void stop() {
        playing = false;
        update();
    }

    public void startUpdates() {
    }

    public void stopUpdates() {
    }

    public void showButtons() {
        post(() -> tariffButton.setVisibility(VISIBLE));
    }

    /**
     * May be called from any thread.
     */
    public void hideButtons() {
        post(() -> hideButtons(false));
    }

    public void hideButtons(boolean animate) {
        tariffButton.setVisibility(GONE);
    }

    public void showHud() {
        hud.setAlpha(1f);
    }

    public void hideHud() {
        hud.setAlpha(0f);
    }

    public List<View> getStaticViewGroup() {
        return Collections.singletonList(hud);
    }

    /**
     * Nothing to unwind: always true.
     */
    public boolean backPressed() {
        return true;
    }

    public boolean isZoomedOut() {
        return true;
    }

    public VideoViewContract.VideoMode getUiMode() {
        return VideoViewContract.VideoMode.LIVE;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setBackgroundColor(selected ? 0xFF1565C0 : 0xFF263238);
    }

    /**
     * The extra listener sees every event first; true keeps it from the children.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (extraTouchListener != null && extraTouchListener.onTouch(this, event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public View getDraggableView() {
        return this;
    }

    @Override
    public void onDismissProgressChanged(float progress) {
    }

    @Override
    public void onDismissFinished() {
    }

    @Override
    public void onDismissCancelled() {
    }

    private void update() {
        Channel live = channel != null ? TrassirApp.getInstance().getAppComponent().getSettings().getChannel(channel) : null;
        String name = live != null ? live.name : channel != null ? channel.channel : "";
        hud.setText(name + "\n" + (playing ? "playing" : "stopped"));
    }
}
