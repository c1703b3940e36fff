/*
 * Models one video channel: its identity, access rights, stream and archive availability, and
 * display settings such as aspect ratio, rotation and flip. Instances are built from a server JSON
 * object, a stored ChannelModel, a cloud camera, another Channel or a Parcel. Every path except
 * the Parcel one ends in setSavedChannelSettings, which applies the locally saved ratio and
 * favourite flag on top. Favourite, mute and ratio choices persist in the FavPrefs,
 * MutePreferences and RatioPrefs shared preferences, keyed by id strings. The capability methods
 * fold rights, stream flags and cloud account state into bit masks, and the nested handlers update
 * a channel looked up in settings when ratio, rotate or flip replies arrive.
 */
package dssl.client.restful;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.db.entity.ChannelModel;
import dssl.client.featuretoggle.FeatureToggleRegistry;
import dssl.client.network.Response;
import dssl.client.network.handlers.CompletableHandler;
import dssl.client.network.handlers.JsonResponseHandler;
import dssl.client.video.GpioControl;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

/**
 * The field order written in writeToParcel must match the order read in the Parcel constructor,
 * because Parcel values carry no names.
 */
public class Channel implements Parcelable {
    /**
     * Keys of the server JSON object read by the JSON constructor; most flag values arrive as
     * "0"/"1" strings.
     */
    private static final String ATTRIBUTE_GUID = "guid";
    private static final String ATTRIBUTE_NAME = "name";
    private static final String ATTRIBUTE_RIGHTS = "rights";
    private static final String ATTRIBUTE_REMOTESERVER_NAME = "server_name";
    private static final String ATTRIBUTE_REMOTESERVER_GUID = "server_guid";
    private static final String ATTRIBUTE_CODEC = "codec";
    private static final String ATTRIBUTE_HAVE_HARDWARE_ARCHIVE = "have_hardware_archive";
    /**
     * Cloud replies carry the hardware-archive flag under this key as a JSON boolean, which the
     * JSON constructor reads with optBoolean instead of parsing a string.
     */
    static final String ATTRIBUTE_HAVE_HARDWARE_ARCHIVE_CLOUD_VERSION = "has_hw_archive";
    private static final String ATTRIBUTE_HAVE_MAINSTREAM = "have_mainstream";
    private static final String ATTRIBUTE_HAVE_SUBSTREAM = "have_substream";
    private static final String ATTRIBUTE_HAVE_PTZ = "have_ptz";
    private static final String ATTRIBUTE_HAVE_VOICE_COMM = "have_voice_comm";
    private static final String ATTRIBUTE_HAVE_RSTP_ARCHIVE_SUPPORT = "have_rtsp_archive_support";
    private static final String ATTRIBUTE_ASPECT_RATIO = "aspect_ratio";
    private static final String ATTRIBUTE_RATIO_VALUE = "channel_ratio_value";
    private static final String ATTRIBUTE_ROTATE = "rotate";
    private static final String ATTRIBUTE_FLIP = "flip";
    private static final String ATTRIBUTE_TOKEN = "token";
    private static final String ATTRIBUTE_MERGED = "merged";

    /**
     * Bits tested against the rights field; for example rights 0xA grants VIEWARCHIVE and SETUP
     * but not VIEW.
     */
    public static final int CHANNEL_RIGHTS_VIEW = 0x1;
    public static final int CHANNEL_RIGHTS_VIEWARCHIVE = 0x2;
    public static final int CHANNEL_RIGHTS_MODIFY = 0x4;
    public static final int CHANNEL_RIGHTS_SETUP = 0x8;
    public static final int CHANNEL_RIGHTS_EXPORT = 0x100;
    public static final int CHANNEL_RIGHTS_PTZ = 0x200;

    /**
     * Distinct powers of two ORed into the masks from getLiveCapabilities and
     * getArchiveCapabilities; main stream plus PTZ gives 1 | 32 = 33.
     */
    public static int CHANNEL_CAPABILITIES_STREAM_MAIN = 1<<0;
    public static int CHANNEL_CAPABILITIES_STREAM_SUB = 1<<1;
    public static int CHANNEL_CAPABILITIES_ARCHIVE = 1<<2;
    public static int CHANNEL_CAPABILITIES_HARDWARE_ARCHIVE = 1<<3;
	public static int CHANNEL_CAPABILITIES_GPIO = 1<<4;
	public static int CHANNEL_CAPABILITIES_PTZ = 1<<5;
	public static int CHANNEL_CAPABILITIES_P2P_AUDIO = 1<<6;
	public static int CHANNEL_CAPABILITIES_AUDIO = 1<<7;
	public static int CHANNEL_CAPABILITIES_SCREENSHOT = 1<<8;
	public static int CHANNEL_CAPABILITIES_EXPORT = 1<<9;
	public static int CHANNEL_CAPABILITIES_PRIVACY_MODE = 1<<10;

	/**
	 * Constructors fill this object's channel, server and remote parts in place; the copy
	 * constructor and copyFrom make it the same ChannelId reference as the source's.
	 */
	public ChannelId id = new ChannelId("",""); // id from response
    public String name = "";
    public int rights = 0;
    public int resource_number = 0;
	public String remote_name = "";
	public String remote_guid = "";
	public String codec = "";
    public String parentDeviceName = "";

    public long resourceId = 0;
    public long tariffId = 0;
    public Long serviceId = null;
    public String serviceStatus = "";
    public String tariff;
    public boolean isActiveService = true;

	public boolean have_thumbnail = false;
	public GpioControl gpio = null;

	/**
	 * Width divided by height, for example 16/9 gives about 1.778; copy sets -1 when a fixed ratio
	 * is dropped.
	 */
	public float ratio_value = 0; // w/h
	public long last_update_thumbnail = 0;
	public boolean isStreamEnabled = true;

	public boolean attempt_autoswitch_stream = false;
	/**
	 * Defaults to true, but the JSON constructor turns it false when the key is absent, because
	 * the fallback string "0" parses to 0.
	 */
	private volatile boolean have_mainstream = true;
	private volatile boolean have_substream = true;
	public volatile int main_bitrate_kb = 0;
	public volatile int sub_bitrate_kb = 0;
	public volatile long mainstreamFrameInterval = 0;
	public volatile boolean have_ptz = false;
	public volatile boolean have_voice_comm = false;
	public volatile boolean have_fliprotate = false;
	public volatile boolean have_hardware_archive = false;
	public volatile boolean have_rtsp_stream_archive_support = false;

    private boolean isFavourite = false;
	/**
	 * Null means the mute state has not yet been read from MutePreferences; isMuted() fills it on
	 * first call.
	 */
	private Boolean isMuted = null;
	/**
	 * Set only through setAudioReceived in this class, and copy ORs it with the source, so once
	 * true it stays true across copies.
	 */
	private boolean audioRecieved = false;
	public CloudResponseParser.ChannelResourceType resource_type = CloudResponseParser.ChannelResourceType.CHANNEL;

	public QualityPreferred qualityPreffered = QualityPreferred.QUALITY_PREFERRED_AUTO;
	public RotateOperations rotate_operation = RotateOperations.OPERATION_ROTATE_0;
	public FlipOperations flip_operation = FlipOperations.OPERATION_FLIP_NONE;
	public AspectRatio aspect_ratio_type = AspectRatio.RATIO_AUTO;
	public ServiceType service_type = ServiceType.FREE;

	/**
	 * Reads values in exactly the order writeToParcel writes them. Enums travel as ordinals with
	 * -1 for null, so reordering or inserting constants in those enums changes what a written
	 * number decodes to.
	 */
	protected Channel(Parcel in) {
		id = in.readParcelable(ChannelId.class.getClassLoader());
		name = in.readString();
		rights = in.readInt();
		resource_number = in.readInt();
		remote_name = in.readString();
		remote_guid = in.readString();
		codec = in.readString();
		tariff = in.readString();
		tariffId = in.readLong();
		have_thumbnail = in.readByte() != 0;
		ratio_value = in.readFloat();
		last_update_thumbnail = in.readLong();
		attempt_autoswitch_stream = in.readByte() != 0;
		have_mainstream = in.readByte() != 0;
		have_substream = in.readByte() != 0;
		main_bitrate_kb = in.readInt();
		sub_bitrate_kb = in.readInt();
		have_ptz = in.readByte() != 0;
		have_voice_comm = in.readByte() != 0;
		have_fliprotate = in.readByte() != 0;
		have_hardware_archive = in.readByte() != 0;
		have_rtsp_stream_archive_support = in.readByte() != 0;
		isFavourite = in.readByte() != 0;
		isActiveService = in.readByte() != 0;
		// readValue keeps a null isMuted as null, so the lazy load from preferences still happens
		// after unparcelling.
		isMuted = (Boolean) in.readValue(Boolean.class.getClassLoader());
		serviceStatus = in.readString();
		int tmpResource_type = in.readInt();
		// For example, a stored 1 decodes to values()[1]; -1 restores a null field.
		resource_type = tmpResource_type == -1 ? null : CloudResponseParser.ChannelResourceType.values()[tmpResource_type];
		int tmpQualityPreffered = in.readInt();
		qualityPreffered = tmpQualityPreffered == -1 ? null : QualityPreferred.values()[tmpQualityPreffered];
		int tmpRotate_operation = in.readInt();
		rotate_operation = tmpRotate_operation == -1 ? null : RotateOperations.values()[tmpRotate_operation];
		int tmpFlip_operation = in.readInt();
		flip_operation = tmpFlip_operation == -1 ? null : FlipOperations.values()[tmpFlip_operation];
		int tmpAspect_ratio_type = in.readInt();
		aspect_ratio_type = tmpAspect_ratio_type == -1 ? null : AspectRatio.values()[tmpAspect_ratio_type];
		int tmpService_type = in.readInt();
		service_type = tmpService_type == -1 ? null : ServiceType.values()[tmpService_type];
	}

	/**
	 * Rebuilds a channel from its database entity; the origin codes and aspect type string here
	 * are the ones toModel writes.
	 */
	public Channel(ChannelModel model) {
		this.last_update_thumbnail = 0;
		this.id.channel = model.getGuid();
		this.name = model.getName();
		this.parentDeviceName = model.getParentDeviceName();
		this.have_mainstream = model.getHaveMainstream();
		this.have_substream = model.getHaveSubstream();
		this.codec = model.getCodec();
		this.remote_name = model.getRemoteName();
		this.remote_guid = model.getRemoteGuid();
		this.id.remote = model.getRemoteGuid();

		// Set before the type check so that a RATIO_FIXED type keeps the stored number.
		this.ratio_value = model.getAspectRatio();
		// toModel() stores the type's name, and a fixed type keeps the loaded ratio_value. Any
		// other string goes through setRatioFromString, so an "x:y" string replaces that value
		// with its own quotient.
		if (AspectRatio.RATIO_FIXED.name().equals(model.getAspectRatioType())) {
			this.aspect_ratio_type = AspectRatio.RATIO_FIXED;
		} else {
			setRatioFromString(model.getAspectRatioType());
		}

		// origin: 1 - Trassir cloud channel, 2 - cloud camera channel
		switch (model.getOrigin()) {
			// The literal 1 matches the value toModel writes when id.fromCloudTrassir is set.
			case 1:
				id.fromCloudTrassir = true;
				break;
			case ChannelModel.ORIGIN_CLOUD_CAMERA:
				id.fromCloudCamera = true;
				break;
			default:
				break;
		}

		id.isMerged = model.isMerged();
		// For a merged channel the stored server guid moves to mergedServerGuid and id.server
		// takes what id.getChannelId() returns; otherwise the stored guid becomes id.server
		// directly.
		if (id.isMerged) {
			id.mergedServerGuid = model.getServerGuid();
			id.server = id.getChannelId();
		} else {
			id.server = model.getServerGuid();
		}
		// Maps the stored integer back through getByValue, the inverse of resource_type.getValue()
		// in toModel.
		this.resource_type = CloudResponseParser.ChannelResourceType.getByValue(model.getResourceType());
		this.isStreamEnabled = model.isStreamEnabled();
		// Runs last, so a saved ratio from RatioPrefs replaces the loaded one only when the aspect
		// type ended up RATIO_AUTO.
		setSavedChannelSettings(id);
	}

	/**
	 * Shares the source's ChannelId object rather than building a new one; for cloud-camera
	 * sources the remote name and guid stay empty.
	 */
	public Channel(Channel another) {
		id = another.id;
		name = another.name;
		parentDeviceName = another.parentDeviceName;
		if (!another.id.fromCloudCamera) {
			remote_guid = another.remote_guid;
			remote_name = another.remote_name;
		}
		// copy also sets name again for non-cloud-camera sources; for cloud-camera sources the
		// name from the line above is the one kept.
		copy(another);

		setSavedChannelSettings(id);
	}

    // parameters construct (for cloud camera channels)
    public Channel(CloudCamera camera, String channel_guid) {
        id.fromCloudCamera = true;
        id.channel = channel_guid;
        id.server = camera.id;
        parentDeviceName = camera.user;
        name = camera.getName();
        last_update_thumbnail = 0;
		setSavedChannelSettings(id);
    }

    // JSON construct
    public Channel(JSONObject channel) {
        last_update_thumbnail = 0;
        id.channel  = channel.optString(ATTRIBUTE_GUID);
        name = channel.optString(ATTRIBUTE_NAME);
		// For example "3" gives VIEW | VIEWARCHIVE; without the key rights stay 0 and no
		// right-gated capability is reported.
		if (channel.has(ATTRIBUTE_RIGHTS))
			rights = Integer.parseInt(channel.optString(ATTRIBUTE_RIGHTS));
		have_mainstream = Integer.parseInt(channel.optString(ATTRIBUTE_HAVE_MAINSTREAM, "0")) == 1;
		have_substream = Integer.parseInt(channel.optString(ATTRIBUTE_HAVE_SUBSTREAM, "0")) == 1;

		if (channel.has(ATTRIBUTE_HAVE_PTZ))
			have_ptz = Integer.parseInt(channel.optString(ATTRIBUTE_HAVE_PTZ)) == 1;

		if (channel.has(ATTRIBUTE_HAVE_VOICE_COMM))
			have_voice_comm = Integer.parseInt(channel.optString(ATTRIBUTE_HAVE_VOICE_COMM)) == 1;

		if (channel.has(ATTRIBUTE_CODEC))
			codec = channel.optString(ATTRIBUTE_CODEC, "");

		// Remote fields are set only when both keys are present, and id.remote then mirrors
		// remote_guid.
		if (channel.has(ATTRIBUTE_REMOTESERVER_NAME) && channel.has(ATTRIBUTE_REMOTESERVER_GUID)) {
			remote_name = channel.optString(ATTRIBUTE_REMOTESERVER_NAME);
			remote_guid = channel.optString(ATTRIBUTE_REMOTESERVER_GUID);
			id.remote = remote_guid;
		}

		if (channel.has(ATTRIBUTE_HAVE_HARDWARE_ARCHIVE))
			have_hardware_archive = Integer.parseInt(channel.optString(ATTRIBUTE_HAVE_HARDWARE_ARCHIVE)) == 1;
		// When both hardware-archive keys are present, this boolean form wins because it is read
		// second.
		if (channel.has(ATTRIBUTE_HAVE_HARDWARE_ARCHIVE_CLOUD_VERSION))
			have_hardware_archive = channel.optBoolean(ATTRIBUTE_HAVE_HARDWARE_ARCHIVE_CLOUD_VERSION);

		// The numeric ratio is read before the aspect string, so "16:9" below overwrites it with
		// 1.778, while a string without one colon sets RATIO_AUTO and keeps this number.
		if (channel.has(ATTRIBUTE_RATIO_VALUE)) {
			ratio_value = Float.parseFloat(channel.optString(ATTRIBUTE_RATIO_VALUE));
		}
		if (channel.has(ATTRIBUTE_ASPECT_RATIO)) {
			setRatioFromString(channel.optString(ATTRIBUTE_ASPECT_RATIO));
		}
		if (channel.has(ATTRIBUTE_FLIP)) {
			flip_operation = FlipOperations.getFlipOperationsFromString(channel.optString(ATTRIBUTE_FLIP));
		}
		if (channel.has(ATTRIBUTE_ROTATE)) {
			rotate_operation = RotateOperations.getRotateOperationsFromString(channel.optString(ATTRIBUTE_ROTATE));
		}
		if (channel.has(ATTRIBUTE_MERGED)) {
			id.isMerged = channel.optBoolean(ATTRIBUTE_MERGED);
		}

		// When id.isRemote() holds, the parent device shown is the remote server's name.
		if (id.isRemote())
            parentDeviceName = remote_name;

		// Called after every field is parsed so the saved ratio is applied only if the JSON left
		// the type at RATIO_AUTO.
		setSavedChannelSettings(id);
    }

	/**
	 * Checks the exact id key first. For non-cloud-camera ids it then parses every stored key back
	 * into a ChannelId and matches on channel plus getOriginalServerGuid, so a favourite stored
	 * under an id string that differs in other parts still counts. The scan is linear in the
	 * number of favourites.
	 */
	public static boolean isFavourite(ChannelId channelId, SharedPreferences favPrefs) {

		if (favPrefs.contains(channelId.getId())) {
			return true;
		}
		if (!channelId.fromCloudCamera) {
			Set<String> liveIds = favPrefs.getAll().keySet();
			for (String liveId : liveIds) {
				ChannelId curChannelId = new ChannelId(liveId);
				if (channelId.channel.equals(curChannelId.channel)
						&& channelId.getOriginalServerGuid().equals(curChannelId.getOriginalServerGuid()))
					return true;
			}
		}
		return false;
	}

	/**
	 * Depends on MainActivity.context being set before the call.
	 */
	public static boolean isFavourite(ChannelId channelId) {
		SharedPreferences favPrefs =
				MainActivity.context.getSharedPreferences("FavPrefs", Context.MODE_PRIVATE);
		return isFavourite(channelId, favPrefs);
	}

	/**
	 * Presence of the key is what marks a favourite; readers use contains and ignore the stored
	 * value. commit writes synchronously on the calling thread.
	 */
	public synchronized void setFavourite(boolean isFavourite) {
		this.isFavourite = isFavourite;
		SharedPreferences.Editor edit =
				MainActivity.context.getSharedPreferences("FavPrefs", Context.MODE_PRIVATE).edit();
		if (this.isFavourite) {
			edit.putBoolean(this.id.getId(), this.isFavourite);
		} else {
			edit.remove(this.id.getId());
		}
		edit.commit();
	}

	/**
	 * Reads preferences only on the first call and caches the answer, so later changes made
	 * outside setMute are not seen by this instance.
	 */
	public synchronized boolean isMuted() {
		if (isMuted == null) {
			SharedPreferences mutePrefs =
					MainActivity.context.getSharedPreferences("MutePreferences", Context.MODE_PRIVATE);
			isMuted = mutePrefs.contains(this.id.getId());
		}
		return isMuted;
	}

	/**
	 * Follows the same key-present-means-true pattern as setFavourite, and updates the cached
	 * value first so isMuted() skips the preference read.
	 */
	public synchronized void setMute(boolean isMuted) {
		this.isMuted = isMuted;
		SharedPreferences.Editor edit =
				MainActivity.context.getSharedPreferences("MutePreferences", Context.MODE_PRIVATE).edit();
		if (this.isMuted) {
			edit.putBoolean(this.id.getId(), this.isMuted);
		} else {
			edit.remove(this.id.getId());
		}
		edit.commit();
	}

	public void setAudioReceived() {
		this.audioRecieved = true;
	}

    public boolean isLost() {
        return this.resource_type == CloudResponseParser.ChannelResourceType.CHANNEL_LOST;
    }

    public boolean emptyCodec() {
        return codec == null || codec.length() == 0;
    }

	/**
	 * Tests the passed id's fromCloudCamera flag rather than channel.id, and returns false for a
	 * null channel.
	 */
	public static boolean isFreeCloudChannel(Channel channel, ChannelId channel_id) {
		return channel_id.fromCloudCamera && channel != null && channel.isFreeCloudChannel();
	}

    /**
     * "16:9" gives RATIO_FIXED with 16/9, about 1.778; "auto" or "" sets RATIO_AUTO and leaves
     * ratio_value alone; non-numeric parts throw NumberFormatException, and "4:0" yields Infinity
     * by float division.
     */
    public void setRatioFromString(String ratio) {
        String[] val = ratio.split(":");
        if (val.length != 2) {
            this.aspect_ratio_type = AspectRatio.RATIO_AUTO;
            return;
        }
        this.aspect_ratio_type = AspectRatio.RATIO_FIXED;
        this.ratio_value = Float.parseFloat(val[0]) / Float.parseFloat(val[1]);
    }

    /**
     * Unlike copyFromRemote, this also replaces the id with the source's ChannelId object.
     */
    public void copyFrom(Channel another) {
        id = another.id;
        copy(another);
    }

    /**
     * Shared by the copy constructor, copyFrom and copyFromRemote. Name, thumbnail time, resource
     * number and hardware archive come over only from non-cloud-camera sources. For the ratio: a
     * fixed source ratio is taken as is; if the source is auto while this channel is fixed, the
     * type switches and ratio_value becomes -1; if both are auto, ratio_value is kept.
     */
    protected void copy(Channel another) {
        rights = another.rights;
        have_mainstream = another.have_mainstream;
        have_substream = another.have_substream;
        have_ptz = another.have_ptz;
        parentDeviceName = another.parentDeviceName;
        have_voice_comm = another.have_voice_comm;
        codec = another.codec;
        rotate_operation = another.rotate_operation;
        flip_operation = another.flip_operation;
        // Derived from flip only, so a rotation alone does not set it here.
        have_fliprotate = another.flip_operation != FlipOperations.OPERATION_FLIP_NONE;
		audioRecieved = audioRecieved || another.audioRecieved;

        if (!another.id.fromCloudCamera) {
            name = another.name;
            last_update_thumbnail = another.last_update_thumbnail;
            resource_number = another.resource_number;
            have_hardware_archive = another.have_hardware_archive;
        }
        if (another.aspect_ratio_type == AspectRatio.RATIO_FIXED) {
            aspect_ratio_type = another.aspect_ratio_type;
            ratio_value = another.ratio_value;
        } else if (aspect_ratio_type == AspectRatio.RATIO_FIXED) {
            aspect_ratio_type = another.aspect_ratio_type;
            ratio_value = -1;
        }
    }

    /**
     * Keeps this channel's own id but takes the fromCloudTrassir flag and remote fields from a
     * non-cloud-camera source.
     */
    public void copyFromRemote(Channel remote) {
        copy(remote);
        if (!remote.id.fromCloudCamera) {
            id.fromCloudTrassir = remote.id.fromCloudTrassir;
            remote_guid = remote.remote_guid;
            remote_name = remote.remote_name;
        }
    }

	/**
	 * Ratio is keyed by getChannelId while favourites use getId, so the two stores use different
	 * key strings for one channel. The -1 default is not reached, since the key is checked with
	 * contains first.
	 */
	private void setSavedChannelSettings(ChannelId id) {
		Context ctx = TrassirApp.getInstance().getAppComponent().getContext();
		SharedPreferences ratioPrefs =
				ctx.getSharedPreferences("RatioPrefs", Context.MODE_PRIVATE);
		if (this.aspect_ratio_type == AspectRatio.RATIO_AUTO && ratioPrefs.contains(id.getChannelId())) {
			this.ratio_value = ratioPrefs.getFloat(id.getChannelId(), -1);
		}

		SharedPreferences favPrefs =
				ctx.getSharedPreferences("FavPrefs", Context.MODE_PRIVATE);
		// Only the exact key is checked here, not the channel-and-server scan done by the static
		// isFavourite.
		this.isFavourite = favPrefs.contains(id.getId());
	}

	/**
	 * Updates memory at once and persists on a new thread. The thread writes whatever ratio_value
	 * holds when it runs, and it locks on id so writes for channels sharing one ChannelId do not
	 * interleave.
	 */
	public void updateRatioValue(final float ratio_value) {
		if (ratio_value == this.ratio_value)
			return;
		this.ratio_value = ratio_value;

		// With no channel id the new ratio lives only in memory.
		if (this.id.getChannelId() == null)
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (id) {
					SharedPreferences.Editor edit =
							MainActivity.context.getSharedPreferences("RatioPrefs", Context.MODE_PRIVATE).edit();
					edit.putFloat(Channel.this.id.getChannelId(), Channel.this.ratio_value);
					edit.commit();
				}
			}
		}).start();
	}

	/**
	 * Origin is the cloud-camera code if that flag is set, else 1 for fromCloudTrassir, else 0;
	 * the aspect type is stored by name, which the ChannelModel constructor compares against
	 * RATIO_FIXED.
	 */
	public ChannelModel toModel() {
		int origin = 0;
		if (id.fromCloudCamera) {
			origin = ChannelModel.ORIGIN_CLOUD_CAMERA;
		} else if (id.fromCloudTrassir) {
			origin = 1;
		}

		return new ChannelModel(
				this.id.channel,
				this.name,
				origin,
				this.have_mainstream,
				this.have_substream,
				this.codec,
				this.remote_name,
				this.parentDeviceName,
				this.id.getServerId(),
				this.remote_guid,
				this.aspect_ratio_type.name(),
				this.ratio_value,
				this.id.isMerged,
				this.have_voice_comm,
				false,
				this.resource_type.getValue(),
				this.isStreamEnabled
		);
	}

	/**
	 * Cloud-camera origins become a plain Channel whatever their resource type; lost channels
	 * become LostChannel; any other type throws IllegalArgumentException.
	 */
	public static Channel fromModel(ChannelModel channelModel) {
		CloudResponseParser.ChannelResourceType resourceType = CloudResponseParser.ChannelResourceType.getByValue(channelModel.getResourceType());
		if (resourceType == CloudResponseParser.ChannelResourceType.CHANNEL
				|| channelModel.getOrigin() == ChannelModel.ORIGIN_CLOUD_CAMERA) {
			return new Channel(channelModel);
		}
		if (resourceType == CloudResponseParser.ChannelResourceType.CHANNEL_LOST) {
			return new LostChannel(channelModel);
		}
		throw new IllegalArgumentException("Unknown channel type");
	}

    /**
     * Builds the name and device caption. An empty name becomes a single space. With no channel it
     * falls back to the lost-channel record, whose empty parent name is replaced by the
     * lost_channel string resource.
     */
    public static ChannelInfo getChannelInfo(ChannelId channel_id, Channel channel) {
        String name = "";
        String device = "";
        String merged_name = "";
		LostChannel lostChannel = null;

		if (channel != null) {
			name = channel.name.length() == 0 ? " ": channel.name;
		} else {
			lostChannel = TrassirApp.getInstance().getAppComponent().getSettings().getLostChannel(channel_id);
			if (lostChannel != null) {
				name = lostChannel.name;
				device = (lostChannel.parentDeviceName.isEmpty())
						? MainActivity.context.getResources().getString(R.string.lost_channel)
						: lostChannel.parentDeviceName;
			}
		}

		// Null ids and non-merged cloud-camera ids show the cloud user on demo accounts, else the
		// parent device; when the channel is null here, any device text from the lost-channel
		// lookup is reset to "".
		if (channel_id == null || (channel_id.fromCloudCamera && !channel_id.isMerged))	{
			Cloud cloud = TrassirApp.getInstance().getAppComponent().getCloud();
			if (channel_id != null && channel_id.fromCloudCamera && cloud.isDemoAccount()) {
				device = cloud.user;
			} else if (channel != null) {
				device = channel.parentDeviceName;
			} else {
				device = "";
			}
		} else {
			if (channel != null) {
				// For example parent "NVR" with remote name "Office" gives "@NVR···@Office"; with
				// no remote name only "@NVR" remains.
				device = "@" + channel.parentDeviceName;
				merged_name = channel.remote_name;
			} else if (lostChannel != null) {
				merged_name = lostChannel.remote_name;
			}

			if (merged_name.length() > 0) {
				device += "···@" + merged_name;
			}
		}

        return new ChannelInfo(name, device);
    }

    /**
     * A channel missing from settings arrives as null and takes the lost-channel path.
     */
    public static ChannelInfo getChannelInfo(ChannelId channel_id) {
        return getChannelInfo(channel_id, TrassirApp.getInstance().getAppComponent().getSettings().getChannel(channel_id));
    }

	/**
	 * A null or empty tariff counts as free; non-cloud-camera channels are neither free nor paid.
	 */
	public boolean isFreeCloudChannel() {
		return this.id.fromCloudCamera && TextUtils.isEmpty(tariff);
	}

	public boolean isPaidCloudChannel() {
		return this.id.fromCloudCamera && !TextUtils.isEmpty(tariff);
	}

	public boolean isOwnedCloudChannel() {
		return this.id.fromCloudCamera && !Cloud.getInstance().isSharedChannel(this.id);
	}

	/**
	 * Requires both an inactive service and a status text containing that exact, case-sensitive
	 * phrase.
	 */
	public boolean isDisabledServiceDueNoMoney() {
		if (!isActiveService && serviceStatus.contains("Insufficient funds"))
				return true;
		return false;
	}

	/**
	 * Archive is offered for server channels, paid cloud channels and lost channels, but not for
	 * free cloud ones.
	 */
	private boolean isArchiveAvailable() {
		return !id.fromCloudCamera || isPaidCloudChannel() || isLost();
	}

    /**
     * The order of checks sets the result: the archive bit is decided first and survives every
     * early return. Example: rights 3 on a server channel with both streams, streaming enabled and
     * no PTZ gives ARCHIVE | MAIN | SUB = 4 | 1 | 2 = 7.
     */
    public int getLiveCapabilities() {
		int capabilites = 0;
		if ((rights & CHANNEL_RIGHTS_VIEWARCHIVE) != 0 && isArchiveAvailable())
			capabilites |= CHANNEL_CAPABILITIES_ARCHIVE;

		// A blocked cloud channel reports at most the archive bit.
		if (isBlockedCloudChannel())
			return capabilites;

        // Privacy mode needs the SETUP right and an unmerged channel that is paid, or owned and
        // not lost while money operations are permitted.
        boolean privacyModeMoneyCondition = FeatureToggleRegistry.isMoneyOperationsPermitted()
				&& isOwnedCloudChannel() && !isLost();
		boolean isPrivacyModeAvailable = (isPaidCloudChannel()) || privacyModeMoneyCondition;

        if ((rights & CHANNEL_RIGHTS_SETUP) != 0 && !id.isMerged && isPrivacyModeAvailable)
            capabilites |= CHANNEL_CAPABILITIES_PRIVACY_MODE;

		// Lost, disconnected or stream-disabled channels keep only the archive and privacy bits.
		if (isLost() || isDisconnectedCloudChannel())
			return capabilites;
		if (!isStreamEnabled)
			return capabilites;

		if (isMainStreamAvailable())
			capabilites |= CHANNEL_CAPABILITIES_STREAM_MAIN;
		if (isSubStreamAvailable())
			capabilites |= CHANNEL_CAPABILITIES_STREAM_SUB;
		if ((rights & CHANNEL_RIGHTS_VIEWARCHIVE) !=0 && have_hardware_archive)
            capabilites |= CHANNEL_CAPABILITIES_HARDWARE_ARCHIVE;
		if ((rights & CHANNEL_RIGHTS_EXPORT) != 0)
            capabilites |= CHANNEL_CAPABILITIES_SCREENSHOT;
		if (gpio != null && !gpio.isEmpty())
            capabilites |= CHANNEL_CAPABILITIES_GPIO;
		if ((rights & CHANNEL_RIGHTS_PTZ) != 0 && have_ptz)
            capabilites |= CHANNEL_CAPABILITIES_PTZ;
		if ((rights & CHANNEL_RIGHTS_MODIFY) != 0 && have_voice_comm)
            capabilites |= CHANNEL_CAPABILITIES_P2P_AUDIO;
		// The audio bit needs both the app-wide audio request setting and audio already received
		// on this channel.
		if (TrassirApp.getInstance().getAppComponent().getSettings().app.isRequestingAudio() && audioRecieved)
            capabilites |= CHANNEL_CAPABILITIES_AUDIO;

		return capabilites;
    }

	/**
	 * Unlike the live mask, there are no blocked, lost or disconnected checks, and streaming being
	 * disabled removes only the hardware archive bit.
	 */
	public int getArchiveCapabilities() {
		int capabilites = 0;
		if (isMainStreamAvailable())
			capabilites |= CHANNEL_CAPABILITIES_STREAM_MAIN;

		if (isSubStreamAvailable())
			capabilites |= CHANNEL_CAPABILITIES_STREAM_SUB;

		if ((rights & CHANNEL_RIGHTS_VIEWARCHIVE) != 0 && isArchiveAvailable())
			capabilites |= CHANNEL_CAPABILITIES_ARCHIVE;

		if ((rights & CHANNEL_RIGHTS_EXPORT) != 0)
			capabilites |= CHANNEL_CAPABILITIES_SCREENSHOT;

		// Export needs the EXPORT right plus either a paid channel or an owned, non-lost one while
		// both money operations and export promoting are enabled.
		boolean exportPromotingMoneyCondition = FeatureToggleRegistry.isMoneyOperationsPermitted() && FeatureToggleRegistry.isExportPromotingEnabled()
				&& isOwnedCloudChannel() && !isLost();

		if ((rights & CHANNEL_RIGHTS_EXPORT) != 0 && (isPaidCloudChannel() || exportPromotingMoneyCondition))
			capabilites |= CHANNEL_CAPABILITIES_EXPORT;

		if (TrassirApp.getInstance().getAppComponent().getSettings().app.isRequestingAudio() && audioRecieved)
			capabilites |= CHANNEL_CAPABILITIES_AUDIO;

		if (!isStreamEnabled)
			return capabilites;

		if ((rights & CHANNEL_RIGHTS_VIEWARCHIVE) != 0 && have_hardware_archive)
			capabilites |= CHANNEL_CAPABILITIES_HARDWARE_ARCHIVE;

		return capabilites;
	}


	/**
	 * With gpio already set, one value is emitted. Otherwise the first value is emitted, GPIO
	 * control is opened, and getLiveCapabilities runs again so the second value reflects gpio as
	 * it stands afterwards. A failed open is swallowed by onErrorResumeNext, so subscribers still
	 * get the first value and completion.
	 */
	public Observable<Integer> asyncGetFullLiveCapabilities() {
		Observable<Integer> fastCapabilities = Observable.fromCallable(this::getLiveCapabilities);
		if (gpio != null)
			return fastCapabilities;

        // opens GPIO control first, then reports the capabilities again
        Completable gpioCompletable = Completable.create(emitter -> {
            ChannelId channelID = this.id;
            TrassirApp.getInstance().getAppComponent().getSettings().getStrongConnection(channelID)
                    .openGpioControl(channelID, new CompletableHandler(emitter));
        });

		Observable<Integer> slowCapabilities = gpioCompletable
                .andThen(fastCapabilities).onErrorResumeNext(Observable.empty());
		return Observable.concat(fastCapabilities, slowCapabilities);
	}

	public Observable<Integer> asyncGetFullArchiveCapabilities() {
		// Observable.just computes the mask when this method is called, not when the stream is
		// subscribed.
		return Observable.just(getArchiveCapabilities());
	}

	public boolean isDisconnectedCloudChannel() {
		return this.id.fromCloudCamera && Cloud.getInstance().isDisconnectedChannel(this.id);
	}

	public boolean isBlockedCloudChannel() {
		return this.id.fromCloudCamera && Cloud.getInstance().isBlockedChannel(this.id);
	}

	public boolean isSubscribeCloudChannel() {
		return this.id.fromCloudCamera && Cloud.getInstance().isSubscribeChannel(this.id);
	}

	public boolean isMainAndSubStreamsAvailable() {
		return have_substream && have_mainstream;
	}

	public boolean isMainStreamAvailable() {
		return have_mainstream;
	}

	public boolean isSubStreamAvailable() {
		return have_substream;
	}

	/**
	 * A merged channel is never reported as having no streams here, even when both stream flags
	 * are false.
	 */
	public boolean isNoStreamsAvailable() {
		return noLiveStreamsAvailable() && !id.isMerged;
	}

	public boolean noLiveStreamsAvailable() {
		return !have_mainstream && !have_substream;
	}

	public void setMainStreamAvailable(boolean avalable) {
		have_mainstream = avalable;
	}

	public void setSubStreamAvailable(boolean available) {
		have_substream = available;
	}

	/**
	 * Null or empty input returns null; malformed Base64 throws IllegalArgumentException, and
	 * bytes that are not an image make BitmapFactory return null.
	 */
	public static Bitmap getBitmapFromString(String strs) {
        byte[] arr;
        if (strs == null || strs.length() == 0)
            return null;
        arr = Base64.decode(strs, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(arr, 0, arr.length);
    }

    /**
     * Reads "value" from the reply and applies it with setRatioFromString; a missing value gives
     * "" and switches the channel to RATIO_AUTO. Parse errors are stored in response.error_result
     * instead of thrown, and an unknown channel is ignored.
     */
    public static class UpdateRatioInfo extends JsonResponseHandler {
        private ChannelId channel_id;
        public UpdateRatioInfo(final ChannelId channel_id) {
            this.channel_id = channel_id;
        }

        @Override
        public void process(Response response) {
            Channel channel_info = TrassirApp.getInstance().getAppComponent().getSettings().getChannel(channel_id);
            if (channel_info != null) {
                try {
                    JSONObject object = new JSONObject(response.received_string);
                    String new_ratio = object.optString("value");
                    channel_info.setRatioFromString(new_ratio);
                } catch (Exception ex) {
                    response.error_result = ex;
                }
            }
        }
    }

    /**
     * Unrecognised strings map to OPERATION_ROTATE_0, and have_fliprotate is set to true even
     * then.
     */
    public static class UpdateRotateInfo extends JsonResponseHandler {
        private ChannelId channel_id;
        public UpdateRotateInfo(final ChannelId channel_id) {
            this.channel_id = channel_id;
        }

        @Override
        public void process(Response response) {
            Channel channel_info = TrassirApp.getInstance().getAppComponent().getSettings().getChannel(channel_id);
            if (channel_info != null) {
                try {
                    JSONObject object = new JSONObject(response.received_string);
                    String rotate_string = object.optString("value");
                    channel_info.rotate_operation = RotateOperations.getRotateOperationsFromString(rotate_string);
                    channel_info.have_fliprotate = true;
                } catch (Exception ex) {
                    response.error_result = ex;
                }
            }
        }
    }

    /**
     * Unlike the rotate handler, this one does not touch have_fliprotate.
     */
    public static class UpdateFlipInfo extends JsonResponseHandler {
        private ChannelId channel_id;
        public UpdateFlipInfo(final ChannelId channel_id) {
            this.channel_id = channel_id;
        }

        @Override
        public void process(Response response) {
            Channel channel_info = TrassirApp.getInstance().getAppComponent().getSettings().getChannel(channel_id);
            if (channel_info != null) {
                try {
                    JSONObject object = new JSONObject(response.received_string);
                    String flip_string = object.optString("value");
                    channel_info.flip_operation = FlipOperations.getFlipOperationsFromString(flip_string);
                } catch (Exception ex) {
                    response.error_result = ex;
                }
            }
        }
    }

    /**
     * Travels in parcels as its ordinal, so constant order matters.
     */
    public enum QualityPreferred {
        QUALITY_PREFERRED_AUTO,
        QUALITY_PREFERRED_MAIN_BY_USER,
        QUALITY_PREFERRED_SUB_BY_USER
    }

    public enum FlipOperations {
        OPERATION_FLIP_NONE(0),
        OPERATION_FLIP_V(1),
        OPERATION_FLIP_H(2);

        public int value;
        FlipOperations(int value){this.value = value;}

        /**
         * "vmirror" maps to OPERATION_FLIP_H and "hmirror" to OPERATION_FLIP_V; anything else
         * gives OPERATION_FLIP_NONE, and a null string throws NullPointerException.
         */
        static public FlipOperations getFlipOperationsFromString(String val_str) {
            if (val_str.equals("vmirror")) {
                return OPERATION_FLIP_H;
            } else if (val_str.equals("hmirror")) {
                return OPERATION_FLIP_V;
            }
            return OPERATION_FLIP_NONE;
        }
    }

    public enum RotateOperations {
        OPERATION_ROTATE_0(0),
        OPERATION_ROTATE_90(1),
        OPERATION_ROTATE_180(2),
        OPERATION_ROTATE_270(3);

        public int value;
        RotateOperations(int value){this.value = value;}

        static public RotateOperations getRotateOperationsFromString(String val_str) {
            if (val_str.equals("rotate90")) {
                return OPERATION_ROTATE_90;
            } else if (val_str.equals("rotate180")) {
                return OPERATION_ROTATE_180;
            } else if (val_str.equals("rotate270")) {
                return OPERATION_ROTATE_270;
            }
            return OPERATION_ROTATE_0;
        }

        /**
         * True for ordinals 1 and 3, that is ROTATE_90 and ROTATE_270; relies on declaration
         * order.
         */
        public boolean isOrthogonal() {
            return (this.ordinal() % 2) != 0;
        }
    }

    /**
     * toModel stores this type by name and parcels store its ordinal, so renaming or reordering
     * the constants changes how stored values read back.
     */
    public enum AspectRatio {
        RATIO_AUTO(0),
        RATIO_FIXED(1);

        public int value;
        AspectRatio(int value){this.value = value;}
    }

    public enum ServiceType {
        FREE(0),
        MERGE(1),
        RECORD(2);

        public int value;
        ServiceType(int value) {this.value = value;}
    }

	/**
	 * Compares rights, tariff id, name, remote name and guid, and parent device name, but not id,
	 * so channels with different ids and equal fields are equal. name and parentDeviceName must be
	 * non-null on this side.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Channel)) return false;
		Channel channel = (Channel) o;
		return rights == channel.rights
				&& tariffId == channel.tariffId
				&& name.equals(channel.name)
				&& Objects.equals(remote_name, channel.remote_name)
				&& Objects.equals(remote_guid, channel.remote_guid)
				&& parentDeviceName.equals(channel.parentDeviceName);
	}

	@Override
	public int hashCode() {
		// Hashes the same fields equals compares, so equal channels share a hash.
		return Objects.hash(name, rights, remote_name, remote_guid, parentDeviceName, tariffId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only these fields survive a parcel round trip; parentDeviceName, gpio and isStreamEnabled
	 * come back with their field defaults. Enums are written as ordinal or -1 for null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.id, flags);
		dest.writeString(this.name);
		dest.writeInt(this.rights);
		dest.writeInt(this.resource_number);
		dest.writeString(this.remote_name);
		dest.writeString(this.remote_guid);
		dest.writeString(this.codec);
		dest.writeString(this.tariff);
		dest.writeLong(this.tariffId);
		dest.writeByte(this.have_thumbnail ? (byte) 1 : (byte) 0);
		dest.writeFloat(this.ratio_value);
		dest.writeLong(this.last_update_thumbnail);
		dest.writeByte(this.attempt_autoswitch_stream ? (byte) 1 : (byte) 0);
		dest.writeByte(this.have_mainstream ? (byte) 1 : (byte) 0);
		dest.writeByte(this.have_substream ? (byte) 1 : (byte) 0);
		dest.writeInt(this.main_bitrate_kb);
		dest.writeInt(this.sub_bitrate_kb);
		dest.writeByte(this.have_ptz ? (byte) 1 : (byte) 0);
		dest.writeByte(this.have_voice_comm ? (byte) 1 : (byte) 0);
		dest.writeByte(this.have_fliprotate ? (byte) 1 : (byte) 0);
		dest.writeByte(this.have_hardware_archive ? (byte) 1 : (byte) 0);
		dest.writeByte(this.have_rtsp_stream_archive_support ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isFavourite ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isActiveService ? (byte) 1 : (byte) 0);
		dest.writeValue(this.isMuted);
		dest.writeString(this.serviceStatus);
		dest.writeInt(this.resource_type == null ? -1 : this.resource_type.ordinal());
		dest.writeInt(this.qualityPreffered == null ? -1 : this.qualityPreffered.ordinal());
		dest.writeInt(this.rotate_operation == null ? -1 : this.rotate_operation.ordinal());
		dest.writeInt(this.flip_operation == null ? -1 : this.flip_operation.ordinal());
		dest.writeInt(this.aspect_ratio_type == null ? -1 : this.aspect_ratio_type.ordinal());
		dest.writeInt(this.service_type == null ? -1 : this.service_type.ordinal());
	}

	/**
	 * Required by Android to rebuild channels from a Parcel through the protected constructor.
	 */
	public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
		@Override
		public Channel createFromParcel(Parcel source) {
			return new Channel(source);
		}

		@Override
		public Channel[] newArray(int size) {
			return new Channel[size];
		}
	};
}
