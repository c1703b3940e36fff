/*
 * Pager page that plays one channel live. The channel id rides in the fragment arguments, and the
 * video view is bound to it when the view is created. The view plays while the screen is resumed
 * and stops on pause. Dagger fills the cloud, settings and repository fields on attach.
 */
package dssl.client.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import dagger.android.support.AndroidSupportInjection;

import dssl.client.R;
import dssl.client.data.CameraRepository;
import dssl.client.restful.Channel;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Cloud;
import dssl.client.restful.Settings;
import dssl.client.video.v2.videoview.VideoView2;

import javax.inject.Inject;

/**
 * A page of the video pager: one channel, live. Each time the page is shown counts as a view of
 * the channel.
 */
public class ScreenVideo2 extends Screen {

    private static final String ARG_CHANNEL_ID = "channel_id";

    @Inject Cloud cloud;
    @Inject Settings settings;
    @Inject CameraRepository cameraRepository;

    private VideoView2 videoView;

    public static ScreenVideo2 newInstance(ChannelId channelId) {
        ScreenVideo2 screen = new ScreenVideo2();
        screen.requireArguments().putParcelable(ARG_CHANNEL_ID, channelId);
        return screen;
    }

    public ScreenVideo2() {
        setSectionId(R.layout.screen_video2);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injection comes before super.onAttach, as dagger-android expects, so the fields are set
        // before any later lifecycle step reads them.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = view.findViewById(R.id.video_view);
        videoView.setSingleVideoMode(true);
        videoView.setChannel(getChannelId());
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.play();
        // Counted on every resume, not once per creation: paging back to this page or returning to
        // the app counts again.
        cameraRepository.incrementViewCount(getChannelId().getId());
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.stop();
    }

    @Override
    public String getScreenTitle() {
        Channel channel = settings.getChannel(getChannelId());
        // Falls back to the pager's title when settings has no channel for this id.
        return channel != null ? channel.name : getString(R.string.title_video_pager);
    }

    private ChannelId getChannelId() {
        return requireArguments().getParcelable(ARG_CHANNEL_ID);
    }
}
