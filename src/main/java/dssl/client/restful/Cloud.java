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
import dssl.client.eventbus.Subscribe;
import dssl.client.events.SessionAvailableEvent;
import dssl.client.events.Subscription;
import dssl.client.events.SubscriptionWindow;
import dssl.client.network.Connection;
import dssl.client.network.handlers.JsonResponseHandler;
import dssl.client.network.request.HttpsRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

/**
 * The cloud account: its sign-in (login and password, or a Google account) at the address the
 * settings give, its session, the node sessions it hands out, and its cloud cameras. Publishing and
 * the device list come with their own issues.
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
        return nodeKey != null ? nodeSids.get(nodeKey) : null;
    }

    public CloudCamera getCameraByDeviceGuid(String deviceGuid) {
        return deviceGuid != null ? cameras.get(deviceGuid) : null;
    }

    /**
     * The camera of a device of the account, made on first use.
     */
    public CloudCamera addCamera(String deviceGuid) {
        CloudCamera camera = cameras.get(deviceGuid);
        if (camera == null) {
            camera = deviceFactory.createCloudCamera(deviceGuid);
            camera.id = deviceGuid;
            cameras.put(deviceGuid, camera);
        }
        return camera;
    }

    public boolean isDemoAccount() {
        return user.equals(context.getString(R.string.demo_user));
    }

    public void setCredentials(String login, String password) {
        user = login;
        this.password = password;
    }

    @Override
    public String getPassword() {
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
        attemptConnectionCount = 0;
        setAvailabilty(AvailabilityState.AVAILABLE);
        cloudUserRepository.saveUser(user);
    }

    @Override
    protected void startConnectionSignInMetric() {
        startSignInTrace(silentLogin ? "cloud_silent_signin" : "cloud_signin");
    }

    /**
     * Ends the session here and at the cloud; the cloud stays enabled.
     */
    public void logout() {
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
            setAvailabilty(isOnline() ? AvailabilityState.AVAILABLE : enable ? AvailabilityState.NOT_AVAILABLE : AvailabilityState.DISABLED_CONNECTION);
            getEventSubscription().send(new SessionAvailableEvent(this), Subscribe.Tags.Failed);
            return false;
        }
        if (enable) {
            isUserLogout = true;
            logout();
        }
        setCredentials(account.getEmail(), "");
        googleIdToken = account.getIdToken() != null ? account.getIdToken() : "";
        setAuthenticationMethod(AuthenticationMethod.GOOGLE);
        enable();
        return true;
    }

    public boolean isSharedChannel(ChannelId id) {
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
