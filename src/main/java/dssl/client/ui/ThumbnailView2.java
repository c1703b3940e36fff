package dssl.client.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import dssl.client.restful.ChannelId;

/**
 * A channel's preview. No preview image is fetched here: it shows a plain placeholder, dark for
 * a channel and light for none (null). It may be set from any thread.
 */
public class ThumbnailView2 extends View {
    private volatile ChannelId channelId = null;

    public ThumbnailView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChannelId(ChannelId channelId) {
        this.channelId = channelId;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(channelId != null ? 0xFF37474F : 0xFFCFD8DC);
    }
}
