/*
 * Signs in to the cloud at the address Authentication holds, then, in place of the GUID step a
 * server runs, saves the user and posts /devices. The UpdateCameras handler feeds that reply to
 * setCameras(), which records node session ids, creates or refreshes a CloudCamera per device,
 * merges its channels into Settings, writes placeholder and channel rows through CameraRepository
 * and enables each camera. enumerateChannels() and the channel checks at the end read the cameras
 * map, which disable() empties along with the stored rows. Google sign-in stores the account's
 * token before enable(), and getPassword() then sends it.
 */
package dssl.client.restful;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import dagger.Lazy;

import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.auth.Authentication;
import dssl.client.cloud.AlarmsRepository;
import dssl.client.cloud.PushRecipientRegistry;
import dssl.client.data.CameraRepository;
import dssl.client.data.CloudUserRepository;
import dssl.client.data.ServerRepository;
import dssl.client.db.entity.CameraPlaceholderEntity;
import dssl.client.eventbus.Subscribe;
import dssl.client.events.SessionAvailableEvent;
import dssl.client.events.Subscription;
import dssl.client.events.SubscriptionWindow;
import dssl.client.network.Connection;
import dssl.client.network.Response;
import dssl.client.network.handlers.JsonResponseHandler;
import dssl.client.network.request.HttpsRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud account: its sign-in (login and password, or a Google account) at the address the
 * settings give, its session, the node sessions it hands out, its cloud cameras (listed by the
 * cloud after each sign-in) and the publishing of their channels.
 */
public class Cloud extends Server {

    public enum AuthenticationMethod {
        NONE,
        EMAIL,
        GOOGLE
    }

    /**
     * A Google sign-in sends as its password this prefix and the account's token.
     */
    public static final String GOOGLE_TOKEN_PREFIX = "GOOGLE ";

    /**
     * Set when the user signs out or changes the account.
     */
    public boolean isUserLogout = false;

    /**
     * A login the app starts by itself, not the user; traced apart.
     */
    private boolean silentLogin = false;

    /**
     * Empty until a Google sign-in succeeds; an account without a token also leaves it empty.
     */
    private String googleIdToken = "";

    private final Context context;
    private final PushRecipientRegistry registry;
    private final Lazy<Settings> settings;
    private final DeviceFactory deviceFactory;
    private final ServerRepository serverRepository;
    private final CameraRepository cameraRepository;
    private final CloudUserRepository cloudUserRepository;
    private final AlarmsRepository alarmsRepository;

    /**
     * Cloud cameras by device GUID.
     */
    private final Map<String, CloudCamera> cameras = new ConcurrentHashMap<>();

    /**
     * Session ids of the cloud's nodes, by node key, as the cloud's sign-in reports them.
     */
    private final Map<String, String> nodeSids = new ConcurrentHashMap<>();

    @Inject
    Cloud(Context context, Connection connection, PushRecipientRegistry registry, Lazy<Settings> settings,
          DeviceFactory deviceFactory, ServerRepository serverRepository, CameraRepository cameraRepository,
          CloudUserRepository cloudUserRepository, AlarmsRepository alarmsRepository) {
        this.context = context;
        this.registry = registry;
        this.settings = settings;
        this.deviceFactory = deviceFactory;
        this.serverRepository = serverRepository;
        this.cameraRepository = cameraRepository;
        this.cloudUserRepository = cloudUserRepository;
        this.alarmsRepository = alarmsRepository;
        // The cloud heads its cameras in the channel lists, so it needs an id no server has.
        id = "cloud";
        // The shared Connection is set here, as DeviceFactory does for the other servers.
        setConnection(connection);
    }

    /**
     * The app's one Cloud, made by the app component.
     */
    public static Cloud getInstance() {
        return TrassirApp.getInstance().getAppComponent().getCloud();
    }

    /**
     * The cloud's events go where the cloud screen listens.
     */
    @Override
    public Subscription getEventSubscription() {
        return SubscriptionWindow.getCloudSubscription();
    }

    /**
     * null while the cloud has no session for that node.
     */
    public String getNodeSid(String nodeKey) {
        // The null check comes first because a ConcurrentHashMap rejects a null key even in get().
        return nodeKey != null ? nodeSids.get(nodeKey) : null;
    }

    public CloudCamera getCameraByDeviceGuid(String deviceGuid) {
        // Guarded for the same reason as getNodeSid().
        return deviceGuid != null ? cameras.get(deviceGuid) : null;
    }

    /**
     * The camera of a device of the account, made on first use.
     */
    public CloudCamera addCamera(String deviceGuid) {
        // An existing camera is returned as it is, so setCameras() overwrites the fields of the
        // same object on each refresh. A new camera's id is the device GUID, which is the key its
        // channels are kept under in Settings.
        CloudCamera camera = cameras.get(deviceGuid);
        if (camera == null) {
            camera = deviceFactory.createCloudCamera(deviceGuid);
            camera.id = deviceGuid;
            cameras.put(deviceGuid, camera);
        }
        return camera;
    }

    public boolean isDemoAccount() {
        // Compared exactly with the demo login held in the string resources.
        return user.equals(context.getString(R.string.demo_user));
    }

    public void setCredentials(String login, String password) {
        user = login;
        this.password = password;
    }

    @Override
    public String getPassword() {
        // Under GOOGLE the stored password is ignored and the prefix plus the token is sent; the
        // other methods return the password set by setCredentials().
        return getAuthenticationMethod() == AuthenticationMethod.GOOGLE ? GOOGLE_TOKEN_PREFIX + googleIdToken : password;
    }

    public AuthenticationMethod getAuthenticationMethod() {
        return authentication().getMethod();
    }

    public void setAuthenticationMethod(AuthenticationMethod method) {
        authentication().setMethod(method);
    }

    public void setSilentLogin(boolean silentLogin) {
        this.silentLogin = silentLogin;
    }

    private Authentication authentication() {
        return TrassirApp.getInstance().getAppComponent().getAuthentication();
    }

    /**
     * The cloud is reached at the address of the settings (a URL).
     */
    @Override
    protected void connect() {
        Uri uri = Uri.parse(authentication().getCloudAddress());
        scheme = (uri.getScheme() != null ? uri.getScheme() : "https") + "://";
        address = uri.getHost() != null ? uri.getHost() : "";
        setSdkPort(uri.getPort() != -1 ? uri.getPort() : "http".equals(uri.getScheme()) ? 80 : 443);
        super.connect();
    }

    /**
     * Listeners hear Running while a login is under way.
     */
    @Override
    public void renewSession(JsonResponseHandler completeHandler) {
        super.renewSession(completeHandler);
        // The state is read after super.renewSession(), so Running goes out only when that call
        // left a login in progress.
        if (getAvailability() == AvailabilityState.REQUESTING_LOGIN) {
            getEventSubscription().send(new SessionAvailableEvent(this), Subscribe.Tags.Running);
        }
    }

    /**
     * Runs after each login in place of a server's GUID step, which a cloud has not: the account
     * is signed in and kept among the device's cloud users.
     */
    @Override
    public void updateServerId() {
        // The attempt count starts again and the cloud counts as available before the camera
        // request is made.
        attemptConnectionCount = 0;
        setAvailabilty(AvailabilityState.AVAILABLE);
        cloudUserRepository.saveUser(user);
        updateCameras();
    }

    /**
     * Asks the cloud for the account's cameras and the sessions of their nodes.
     */
    private void updateCameras() {
        HttpsRequest request = makeRequest();
        request.addHandler(new UpdateCameras());
        request.post("/devices");
    }

    /**
     * Static and without state: the Cloud is taken from response.server, so this handler belongs
     * only on requests a Cloud makes.
     */
    private static class UpdateCameras extends JsonResponseHandler {
        @Override
        public void process(Response response) {
            // An error already on the response stops the parse; a JSON failure is stored in
            // error_result rather than thrown, so both are reported through the response.
            super.process(response);
            if (response.error_result != null) {
                return;
            }
            try {
                ((Cloud) response.server).setCameras(new JSONObject(response.received_string));
            } catch (JSONException e) {
                response.error_result = e;
            }
        }
    }

    /**
     * Each device of the reply becomes a cloud camera with the channels the cloud lists for it,
     * kept as placeholders and channel rows, and connects through the tube.
     */
    private void setCameras(JSONObject reply) throws JSONException {
        // Node sessions are added or overwritten per key and never removed, so a node missing from
        // this reply keeps its earlier session id. A reply without "nodes" or "devices", or a
        // device without "guid", throws; that ends the parse before the repositories are written,
        // though cameras already handled keep their new fields.
        JSONObject nodes = reply.getJSONObject("nodes");
        for (Iterator<String> keys = nodes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            nodeSids.put(key, nodes.getString(key));
        }
        JSONArray devices = reply.getJSONArray("devices");
        List<CloudCameraPlaceholder> placeholders = new ArrayList<>();
        List<Channel> cameraChannels = new ArrayList<>();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            CloudCamera camera = addCamera(device.getString("guid"));
            camera.name = device.optString("name");
            camera.user = user;
            camera.nodeKey = device.optString("node");
            camera.hub = device.optString("hub");
            camera.vendor = device.optString("vendor");
            camera.model = device.optString("model");
            camera.isShared = device.optBoolean("shared");
            camera.isBlocked = device.optBoolean("blocked");
            camera.isSubscribe = device.optBoolean("subscribe");
            // A device without a health object gets one built from an empty object.
            camera.health = new DeviceHealth(device.optJSONObject("health") != null ? device.getJSONObject("health") : new JSONObject());
            camera.json_device = device;
            // Starting from the channels Settings already holds for this camera keeps the existing
            // Channel objects, which only get a new name; channels the reply no longer lists stay
            // in the map.
            Channels channels = settings.get().getServerChannels(camera.id);
            channels = channels != null ? channels : new Channels();
            JSONArray list = device.optJSONArray("channels");
            for (int j = 0; list != null && j < list.length(); j++) {
                JSONObject item = list.getJSONObject(j);
                Channel channel = channels.get(item.getString("guid"));
                if (channel == null) {
                    // A new channel is keyed by its channel GUID, the same key getChannel() looks
                    // up.
                    channel = new Channel(camera, item.getString("guid"));
                    channels.put(channel.id.getChannelId(), channel);
                }
                // A channel without a name takes the camera's name.
                channel.name = item.optString("name", camera.getName());
                cameraChannels.add(channel);
            }
            // Written back once per device, so each device sends its own UpdateChannelsEvent and
            // clears the removed mark of its listed channels.
            settings.get().setServerChannels(camera.id, channels);
            // One placeholder row per device, carrying the account's login and the blocked flag
            // from this reply.
            placeholders.add(new CloudCameraPlaceholder(new CameraPlaceholderEntity(camera.id, camera.getName(), user, camera.isBlocked)));
            // Repeated /devices replies thus enable each camera once.
            if (!camera.enable) {
                camera.enable();
            }
        }
        // Rows are saved in one batch each, after every device has been handled.
        cameraRepository.saveCameraPlaceholders(placeholders);
        cameraRepository.saveCloudCameraChannels(cameraChannels);
    }

    /**
     * The channels of the cloud are those of its cameras.
     */
    @Override
    public void enumerateChannels(Settings.Visitor visitor) {
        // Only cameras in memory are visited, in no fixed order; before the first /devices reply,
        // or after disable(), nothing is.
        for (CloudCamera camera : cameras.values()) {
            camera.enumerateChannels(visitor);
        }
    }

    /**
     * The cameras go with the cloud, and so do their placeholders and channel rows.
     */
    @Override
    public void disable() {
        // super.disable() runs first; the cameras are then disabled and dropped, so the next reply
        // builds new CloudCamera objects through addCamera(). Node session ids are kept.
        super.disable();
        for (CloudCamera camera : cameras.values()) {
            camera.disable();
        }
        cameras.clear();
        cameraRepository.deleteCameraPlaceholders();
        cameraRepository.deleteCloudCameraChannels();
    }

    /**
     * The host (and port) of the cloud's public pages, without scheme: the cloud's address.
     */
    public String getCloudLink() {
        return Uri.parse(authentication().getCloudAddress()).getAuthority();
    }

    /**
     * The packet holds the channel's resource_guid.
     */
    public void refreshPublishingDescription(JSONObject packet, JsonResponseHandler handler) {
        post("/publishing/description", packet, handler);
    }

    public void publishChannel(JSONObject entity, JsonResponseHandler handler) {
        post("/publishing/publish", entity, handler);
    }

    /**
     * The fields go as form data.
     */
    private void post(String path, JSONObject fields, JsonResponseHandler handler) {
        // Keys and values are percent-encoded by Uri.encode and joined as key=value pairs with
        // '&'; values that are not strings go as their string form. Example: {"a":"x y","b":2}
        // becomes "a=x%20y&b=2", in the order JSONObject.keys() gives.
        StringBuilder data = new StringBuilder();
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.append(data.length() == 0 ? "" : "&").append(Uri.encode(key)).append('=').append(Uri.encode(fields.optString(key)));
        }
        HttpsRequest request = makeRequest();
        request.addHandler(handler);
        request.post(path, data.toString());
    }

    @Override
    protected void startConnectionSignInMetric() {
        // Silent and user-started logins are traced under different names.
        startSignInTrace(silentLogin ? "cloud_silent_signin" : "cloud_signin");
    }

    /**
     * Ends the session here and at the cloud; the cloud stays enabled.
     */
    public void logout() {
        // The sid is read before shutdown(), so the /logout request still carries the session
        // being ended; an empty sid sends nothing.
        String sid = getCurrentSid();
        shutdown();
        setAvailabilty(AvailabilityState.NOT_AVAILABLE);
        if (sid.length() != 0) {
            HttpsRequest request = makeRequest();
            request.ignoreOfflineServer(false);
            request.serverSessionId = sid;
            request.post("/logout");
        }
    }

    /**
     * Needs an account picker on the device.
     */
    public boolean isGoogleSignInAvailable() {
        // False when no activity on the device answers the Google sign-in intent.
        return getGoogleSignInClient().getSignInIntent().resolveActivity(context.getPackageManager()) != null;
    }

    public GoogleSignInClient getGoogleSignInClient() {
        return GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
    }

    /**
     * Signs in to the cloud with the account the picker returned. Without one (cancelled) it
     * returns false, and the state set while the picker ran gives way to the session's own.
     */
    public boolean handleGoogleSignIn(@Nullable Task<GoogleSignInAccount> task) {
        GoogleSignInAccount account = task != null && task.isSuccessful() ? task.getResult() : null;
        if (account == null || account.getEmail() == null) {
            // Online keeps AVAILABLE; offline gives NOT_AVAILABLE while the cloud is enabled and
            // DISABLED_CONNECTION when it is not. Listeners then hear Failed.
            setAvailabilty(isOnline() ? AvailabilityState.AVAILABLE : enable ? AvailabilityState.NOT_AVAILABLE : AvailabilityState.DISABLED_CONNECTION);
            getEventSubscription().send(new SessionAvailableEvent(this), Subscribe.Tags.Failed);
            return false;
        }
        // A session of the previous account is ended first and marked as a user logout.
        if (enable) {
            isUserLogout = true;
            logout();
        }
        // The email becomes the login and the stored password is empty; the token goes into
        // googleIdToken.
        setCredentials(account.getEmail(), "");
        googleIdToken = account.getIdToken() != null ? account.getIdToken() : "";
        // The method is set before enable(), so any password read during the login that follows is
        // the token form.
        setAuthenticationMethod(AuthenticationMethod.GOOGLE);
        enable();
        return true;
    }

    public boolean isSharedChannel(ChannelId id) {
        // For a cloud camera's channel, the server part of the id is the device GUID, so the
        // camera is found by it; an unknown camera gives false in all four checks.
        CloudCamera camera = getCameraByDeviceGuid(id.getServerId());
        return camera != null && camera.isShared;
    }

    public boolean isBlockedChannel(ChannelId id) {
        CloudCamera camera = getCameraByDeviceGuid(id.getServerId());
        return camera != null && camera.isBlocked;
    }

    public boolean isSubscribeChannel(ChannelId id) {
        CloudCamera camera = getCameraByDeviceGuid(id.getServerId());
        return camera != null && camera.isSubscribe;
    }

    /**
     * The cloud reports the camera's connection to it as disconnected.
     */
    public boolean isDisconnectedChannel(ChannelId id) {
        CloudCamera camera = getCameraByDeviceGuid(id.getServerId());
        return camera != null && camera.health != null
                && camera.health.health_connection_state == DeviceHealth.HealthConnectionState.DISCONNECTED;
    }
}
