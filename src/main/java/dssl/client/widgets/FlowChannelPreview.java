/*
 * Builds a clickable tile for one channel: a thumbnail, the channel name, an optional tariff line
 * and an icon for the channel's source. Only the constructor that takes a CoordinatorRoot and
 * ChannelId inflates the layout; it finds the server that owns the channel, records on the
 * ChannelId whether that server is a CloudTrassir, and then chooses the icon. Name and tariff are
 * read from Settings each time they are refreshed, on the main thread. A click stores this channel
 * in the shared screen history and asks the coordinator to show the wall screen.
 */
package dssl.client.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.navigation.CoordinatorRoot;
import dssl.client.restful.Channel;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Cloud;
import dssl.client.restful.CloudTrassir;
import dssl.client.restful.Server;
import dssl.client.restful.Settings;
import dssl.client.screens.ScreenVideoPager;
import dssl.client.screens.SwitchScreenHistory;
import dssl.client.ui.ThumbnailView2;

/**
 * Этот класс представляет из себя объединение ImageView и TextView в одну иерархию View
 * В одном элементе отображается иконка картинка и текст
 */
public class FlowChannelPreview extends RelativeLayout implements View.OnClickListener {

	private ThumbnailView2 thumbnail_view = null;

	public ChannelId channel_id = null;

	private TextView channel_info_textview = null;

    private TextView channel_info_tariff = null;

	/**
	 * Runs before any constructor body, so settings is ready when the constructor resolves the
	 * server and reads the channel.
	 */
	private Settings settings = TrassirApp.getInstance().appComponent.getSettings();

	private CoordinatorRoot coordinatorRoot = null;

	public FlowChannelPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowChannelPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FlowChannelPreview(Context context, CoordinatorRoot coordinatorRoot, ChannelId channelId) {
		super(context);
		this.coordinatorRoot = coordinatorRoot;
		channel_id = channelId;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Server server = null;
        // Cloud cameras always map to the Cloud singleton; any other id, including null, is looked
        // up through Settings.
        if (channel_id != null && channel_id.fromCloudCamera)
            server = Cloud.getInstance();
        else
            server = settings.getStrongServer(channel_id);

        // Writes the flag onto the passed ChannelId object, so every other holder of that same
        // object sees the change.
        if (server != null && channel_id != null)
            channel_id.fromCloudTrassir = server instanceof CloudTrassir;

		inflater.inflate(R.layout.video_channel_preview, this);
		thumbnail_view = (ThumbnailView2)findViewById(R.id.thumbnail_view);
		thumbnail_view.setChannelId(channel_id);
		channel_info_textview = (TextView)findViewById(R.id.channel_info);
        channel_info_tariff = (TextView)findViewById(R.id.channel_info_tariff);
        updateChannelName();

        ImageView iconCamera = (ImageView)findViewById(R.id.icon_camera);
        // Icon priority: cloud camera (merged or plain), then remote, then the generic camera when
        // no server is known, otherwise a recorder icon that is cloud or plain depending on
        // fromCloudTrassir.
        if (iconCamera != null && channel_id != null) {
            if (channel_id.fromCloudCamera) {
                if (channel_id.isMerged)
                    iconCamera.setImageResource(R.drawable.ic_merged);
                else
                    iconCamera.setImageResource(R.drawable.ic_cloud_channel);
            }
            else if (channel_id.isRemote()) {
                iconCamera.setImageResource(R.drawable.ic_remote);
            } else {
                if (server == null) {
                    iconCamera.setImageResource(R.drawable.video_channel_camera);
                } else {
                    if (channel_id.fromCloudTrassir)
                        iconCamera.setImageResource(R.drawable.ic_cloud_registrator);
                    else
                        iconCamera.setImageResource(R.drawable.ic_registrator);
                }
            }
        }

		setOnClickListener(this);
	}

    private void updateChannelName() {
        Channel c = getChannel();
        // If Settings has no channel for the id, the previous texts stay as they are.
        if (c != null) {
            channel_info_textview.setText(c.name);
            if (c.tariff != null && c.tariff.length() > 0) {
                channel_info_tariff.setVisibility(View.VISIBLE);
                channel_info_tariff.setText(
                        String.format(MainActivity.context.getString(R.string.cloud_camera_tariff), c.tariff));
            } else {
                // GONE rather than INVISIBLE, so an empty tariff takes up no space in the layout.
                channel_info_tariff.setVisibility(View.GONE);
            }
        }
    }

	public Channel getChannel() {
		return settings.getChannel(channel_id);
	}

	public void setChannel(ChannelId new_channel_id) {
		// Example: a change from X to Y or from X to null counts as a change; moving from null to
		// X sets both flags, so updateName runs before and after the assignment.
		boolean channel_changed = new_channel_id != null && !new_channel_id.equals(channel_id)
				|| new_channel_id == null && channel_id != null;
		boolean first_assign = new_channel_id != null && channel_id == null;
		if (first_assign)
            updateName();
		channel_id = new_channel_id;
		if (channel_changed)
            updateName();
		// The thumbnail is re-pointed on every call, even when the id is unchanged.
		thumbnail_view.setChannelId(new_channel_id);
	}

	public void updateName() {
		// When show_channel_name is off, the name is never refreshed after construction; the
		// constructor itself calls updateChannelName directly without checking this setting.
		if (settings.app.show_channel_name) {
			if (MainActivity.isMainThread())
                updateChannelName();
			else  {
				// View text may only change on the main thread, so calls from other threads post
				// the refresh there.
				MainActivity.runOnMainThread(new Runnable() {
					@Override
					public void run() {
                        updateChannelName();
					}
				});
			}
		}
	}

	@Override
	public void onClick(View view) {
		SwitchScreenHistory history = MainActivity.screen_history;
		// Opens the video pager on this channel and removes entry 0 from archiveStates before
		// switching to the wall screen.
		history.wallVideoPagerState = new ScreenVideoPager.State(channel_id);
		history.archiveStates.delete(0);
        coordinatorRoot.showWallScreen();
	}
}
