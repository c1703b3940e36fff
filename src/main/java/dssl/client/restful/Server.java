/*
 * Models one remote video server connection: its credentials, ports, session id, version data and
 * a connection-state machine, plus the HTTP requests that fill these in. enable() or a tube
 * acceptor callback leads to renewSession(), which posts /login. The RenewSession handler stores
 * the sid and, on completion, chains requests for version, name, server id and video port;
 * CloudCamera instances request only version and channels. Static handler classes attached to each
 * Request read and write the Server through response.server, so state is shared through public
 * fields and the settings store reached via the app component. Every state change goes through
 * setAvailabilty(), which feeds RxJava subjects and, on WAIT_RECONNECTING_TIMEOUT, schedules a
 * delayed login retry before falling back to NOT_AVAILABLE.
 */
package dssl.client.restful;

import android.media.AudioFormat;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;

import dagger.Lazy;

import dssl.client.MainActivity;
import dssl.client.TrassirApp;
import dssl.client.analytics.CustomTrace;
import dssl.client.audio.AudioReceiver;
import dssl.client.data.ServerRepository;
import dssl.client.eventbus.EventDispatcher;
import dssl.client.eventbus.Produce;
import dssl.client.eventbus.Subscribe;
import dssl.client.events.ChangeServerNameEvent;
import dssl.client.events.ChangeServerVersionEvent;
import dssl.client.events.EnumerateChannels;
import dssl.client.events.EventIndexable;
import dssl.client.events.RegistratorItemEvent;
import dssl.client.events.ServerShutdownEvent;
import dssl.client.events.SessionAvailableEvent;
import dssl.client.events.Subscription;
import dssl.client.events.SubscriptionWindow;
import dssl.client.events.UpdateChannelsEvent;
import dssl.client.events.VideoPortAvailableEvent;
import dssl.client.featuretoggle.FeatureToggleRegistry;
import dssl.client.network.Connection;
import dssl.client.network.NetworkAvailability;
import dssl.client.network.Response;
import dssl.client.network.SimpleHttpNetworking;
import dssl.client.network.Tube;
import dssl.client.network.handlers.BaseResponseHandler;
import dssl.client.network.handlers.JsonResponseHandler;
import dssl.client.network.handlers.StateLogger;
import dssl.client.network.request.HttpsRequest;
import dssl.client.network.request.Request;
import dssl.client.network.request.RequestGroup;
import dssl.client.util.StringUtils;
import dssl.client.util.Utils;
import dssl.client.video.GpioControl;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.CompletableSubject;
import io.reactivex.subjects.Subject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Provider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements EventIndexable so that events reach listeners through the lazily created per-server
 * Subscription. Types such as CloudCamera, CloudTrassir, Cloud and Registrator are checked with
 * instanceof throughout, and that check switches which states are set and which follow-up requests
 * are sent.
 */
public class Server implements EventIndexable {

    /**
     * JSON keys read from the /version reply by UpdateServerVersion; the keys below them up to
     * zombies belong to the channel list reply.
     */
    private static final String ATTRIBUTE_SERVER_NAME = "name";

    private static final String ATTRIBUTE_SDK_VERSION = "sdk_version";

    private static final String ATTRIBUTE_MINOR_VERSION = "minor_version";

    private static final String ATTRIBUTE_MAJOR_VERSION = "major_version";

    private static final String ATTRIBUTE_PRODUCT_NAME = "product_name";

    private static final String ATTRIBUTE_SP_LEVEL = "servicepack_level";

    private static final String ATTRIBUTE_GP_LEVEL = "grabberpack_level";

    /**
     * The channels array is read with getJSONArray, so a reply without it throws, and the catch in
     * UpdateServerChannels records the exception in error_result; remote_channels and zombies are
     * optional arrays read with optJSONArray.
     */
    private static final String ATTRIBUTE_CHANNELS = "channels";

    private static final String ATTRIBUTE_REMOTE_CHANNELS = "remote_channels";

    private static final String ATTRIBUTE_ZOMBIES = "zombies";


    /**
     * Combined with address by connectionKey() while no explicit key has been set, so two entries
     * with the same address still get different keys.
     */
    public int localId = Utils.generateLocalId();
    public boolean enable = false;
    public String last_error = null;
    public String name = "";
    public String id = ""; // clean guid
    public String version = "";
    /**
     * Compared by the is...Supported checks at the end of the class against thresholds 1, 2, 3, 4
     * and 7; the default 0 turns all of them off until a /version reply sets it.
     */
    public int versionSDK = 0;
    /**
     * Defaults kept until UpdateServerVersion reads a reply with a non-empty product name and a
     * major version above zero.
     */
    public int versionMajor = 3;
    public int versionMinor = 1;
    public String sp_level = "";
    public String gp_level = "";
    public String user = "";

    /**
     * Prefix of the URL built by constructVoiceRequest, followed directly by address and SDK port.
     */
    public String scheme = "https://";
    public String address = "";
    public String password = "";

    /**
     * Only setSid() also pushes the value into the sessionId subject; the login handler,
     * shutdown(), resetConnection() and CheckSessionExpired assign this field directly, so those
     * writes are not seen by getSidUpdates() subscribers.
     */
    private String session_id = "";
    public String nodeKey = "";
    public String hub = "";
    /**
     * Reset to -1 by resetConnection().
     */
    public int acceptorId = -1;
    public boolean showNetworkChannels = true;
    public boolean useCloudLogin = false;
    /**
     * Null means connectionKey() derives the key from localId and address on every call;
     * renewConnectionKey() or setConnectionKey() fixes it.
     */
    private String connection_key = null;
    /**
     * Counted up by onAcceptorUp() and back to 0 by resetConnectionPorts(); onConnected() starts
     * the login when it equals exactly 2, or at once on a trail connection.
     */
    private int acceptorCount = 0;
    private LaunchType launchType = null;

    /**
     * Resolved through get() at each use.
     */
    private Provider<Settings> settings = TrassirApp.getInstance().getAppComponent().getSettingsProvider();

    /**
     * Sorted sets: getSdkPort() returns the highest and getVideoPort() the lowest collected port,
     * and a port reported twice is stored once. For example, SDK ports 8080 and 8443 from two
     * acceptors give getSdkPort() 8443.
     */
    protected TreeSet<Integer> sdk_port = new TreeSet<Integer>();
    protected TreeSet<Integer> video_server_port = new TreeSet<Integer>();
    protected Connection connection;

    /**
     * Serializes creation and closing of signInTrace, since startSignInTrace and the handlers that
     * stop the trace can run on different threads.
     */
    private final ReentrantLock signInTraceGuard = new ReentrantLock();
    protected CustomTrace signInTrace;

    /**
     * Query prefixes that makeChannelRequestingParams joins into strings like
     * channel=3&server=<guid>.
     */
    private static final String SERVER_URL_PARAMETER = "server=";
    private static final String CHANNEL_URL_PARAMETER = "channel=";

    public static final String OFFLINE_PREFIX = "OFFLINE ";
    /**
     * Substring looked for in a failed request's error message by CheckSessionExpired; a match
     * clears session_id without taking the server offline.
     */
    public static final String SESSION_EXPIRED_ERROR = "no session";
    public static final String CLOUDPLAINSID_PREFIX = "CLOUDPLAINSID ";
    /**
     * Assigned to version when /version fails with HTTP 404 while the server is online.
     */
    public static final String OLD_VERSION = "<= Trassir-3.0";


    /**
     * Inside this class it is written only in setAvailabilty(), which may refuse the new value or
     * replace it with NOT_AVAILABLE right away.
     */
    protected AvailabilityState availability = AvailabilityState.NOT_AVAILABLE;

    public String lastConnectionLog = null;

    /**
     * Incremented by renewSession() when a fresh attempt starts for a server that is neither
     * CloudTrassir nor CloudCamera; reset to 0 when a CloudCamera's version request completes.
     */
    public long attemptConnectionCount = 0;
    /**
     * Held while reading or writing renew_session and renew_session_requests, which renewSession,
     * the handlers and shutdown() touch from different threads.
     */
    protected ReentrantLock renew_session_guard = new ReentrantLock();
    /**
     * The /login request in flight. While it is non-null, renewSession() adds the caller's handler
     * to it instead of posting a second login; a stored sid or RenewSession.reset sets it back to
     * null.
     */
    protected Request renew_session = null;
    /**
     * When non-null, the login and server-id requests are added to it by name, and shutdown()
     * cancels the whole group.
     */
    protected RequestGroup renew_session_requests = null;
    public boolean isOnline = false;

    /**
     * Result of the socket probe in CheckVideoPort: true when the video port accepted a
     * connection, false after an IOException.
     */
    public boolean videoport_connected = true;

    /**
     * Time in milliseconds of the last channel update. A successful login sets it to 0, so the
     * next channel update is more than 8000 ms later than this value and applies removals at once.
     */
    public long last_updating_channels = 0;

    /**
     * Each value's toString() gives the metric name written as launch_type on the sign-in trace;
     * UpdateServerChannels switches PEONEER to HOT after a Registrator's first channel load.
     */
    public enum LaunchType {
        PEONEER("peoneer"),
        COLD("cold"),
        HOT("hot"),
        CCM("ccm");

        protected String metricName;

        LaunchType(String metricName) {
            this.metricName = metricName;
        }

        @Override
        public String toString() {
            return metricName;
        }
    }

    /**
     * Value reported as the source attribute of the sign-in trace through getConnectionType().
     */
    public enum Source {
        LOCAL("local"),
        TRAILS("trails"),
        UPNP("upnp"),
        RELAY("relay"),
        VTH("vth"),
        UNKNOWN("unknown");

        private String metricName;

        Source(String metricName) {
            this.metricName = metricName;
        }

        @Override
        public String toString() {
            return metricName;
        }

    }

    /**
     * Created without an initial value, so subscribers receive nothing until enable() or disable()
     * first emits.
     */
    protected Subject<Boolean> enableUpdates = BehaviorSubject.create();
    /**
     * Completes on the first AVAILABLE or WAIT_RECONNECTING_TIMEOUT state of any server other than
     * the Cloud instance; once completed it stays completed, so later subscribers of
     * getConnectionStatusAsync() finish at once.
     */
    protected CompletableSubject availableSubject = CompletableSubject.create();
    /**
     * Seeded with the field above, which is initialized earlier, so the first value replayed is
     * NOT_AVAILABLE.
     */
    private Subject<AvailabilityState> availabilitySubject = BehaviorSubject.createDefault(availability);

    /**
     * Stays null until setTubeConnectionType() is called; then neither relay nor trail matches,
     * and getConnectionType() falls through to the local and UPnP hooks.
     */
    protected TubeConnectionType tubeConnectionType;
    protected Lazy<Tube> tube;

    /**
     * Replays the latest sid passed to setSid() to each new subscriber, starting with the empty
     * string.
     */
    protected Subject<String> sessionId = BehaviorSubject.createDefault("");

    SubscriptionWindow subscriptionWindow;
    private Subscription serverEventSubscription = null;

    /**
     * Updates both the field and the subject; use this rather than assigning session_id when
     * listeners must learn of the change.
     */
    public void setSid(String sid) {
        this.session_id = sid;
        sessionId.onNext(sid);
    }

    public void setLaunchType(LaunchType launchType) {
        this.launchType = launchType;
    }

    public LaunchType getLaunchType() {
        return launchType;
    }

    public Observable<String> getSidUpdates() {
        return sessionId;
    }

    public String getCurrentSid() {
        return session_id;
    }

    public boolean isRelayConnection() {
        return tubeConnectionType == TubeConnectionType.RELAY;
    }

    public boolean isTrailConnection() {
        return tubeConnectionType == TubeConnectionType.TRAIL;
    }

    /**
     * Checks run in a fixed order: tube relay, tube trail, then the overridable local and UPnP
     * hooks. In this class both hooks return false, so a server with no tube type reports UNKNOWN.
     */
    public Source getConnectionType() {

        if (isRelayConnection()) {
            return Source.RELAY;
        }
        if (isTrailConnection()) {
            return Source.TRAILS;
        }
        if (isLocalConnection()) {
            return Source.LOCAL;
        }
        if (isUpnpConnection()) {
            return Source.UPNP;
        }
        return Source.UNKNOWN;
    }

    public void setTubeConnectionType(TubeConnectionType connectionType) {
        tubeConnectionType = connectionType;
    }

    public AvailabilityState getAvailability() {
        return availability;
    }

    /**
     * Created on first use with the class's simple name plus "Events" and the id held at that
     * moment; later changes to id do not reach the stored Subscription.
     */
    @Override
    public Subscription getEventSubscription() {
        if (serverEventSubscription == null) {
            serverEventSubscription = new Subscription(this, getClass().getSimpleName() + "Events", id);
        }
        return serverEventSubscription;
    }

    public enum TubeConnectionType {
        LOCAL,
        RELAY,
        TRAIL
    }

    /**
     * Ids carrying one of the three scope markers are looked up unchanged; any other id is
     * qualified with this server's id. For example "cam1" becomes new ChannelId("cam1", id).
     */
    public Channel getChannel(final String channel_id) {
        if (channel_id.contains("@LSID-")
                || channel_id.contains("@CCID-")
                || channel_id.contains("@CSID-")) {
            return settings.get().getChannel(new ChannelId(channel_id));
        }
        return settings.get().getChannel(new ChannelId(channel_id, id));
    }

    public Channel getChannel(final ChannelId channelId) { return settings.get().getChannel(channelId); }

    public static class Channels extends HashMap<String, Channel> {

        /**
         * Copies only the entries whose resource_type equals the given type, overwriting equal
         * keys; a null source map adds nothing.
         */
        public void putAllByResourseType(Channels channels, CloudResponseParser.ChannelResourceType resourceType) {

            if (channels != null) {
                for (Map.Entry<String, Channel> entry : channels.entrySet()) {
                    if (entry.getValue().resource_type == resourceType) {
                        put(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
    }

    public Channels getServerChannels() { return settings.get().getServerChannels(id); }

    /**
     * Visits every channel stored for this server id in the settings store; when nothing is stored
     * the visitor is never called.
     */
    public void enumerateChannels(Settings.Visitor visitor) {

        Channels channels = settings.get().getServerChannels(id);
        if (channels == null) {
            return;
        }
        for (Map.Entry<String, Channel> item: channels.entrySet()) {
            visitor.look(item.getValue());
        }
    }

    public static class LostChannels extends HashMap<String, LostChannel> {
    }

    /**
     * Same pattern as enumerateChannels, but over the lost-channel map that settings returns for
     * this server id.
     */
    public void enumerateZombies(Settings.Visitor visitor) {

        LostChannels channels = settings.get().cloneServerZombies(id);
        if (channels == null) {
            return;
        }
        for (Map.Entry<String, LostChannel> item: channels.entrySet()) {
            visitor.look(item.getValue());
        }
    }

    public boolean isOnline() { return isOnline; }

    public boolean isEnabled() { return enable; }

    /**
     * getSdkPort() yields 0 when no acceptor has reported a port yet.
     */
    public boolean isPortAvailable() { return getSdkPort() != 0; }

    /**
     * The flag and NOT_AVAILABLE are set before connect() so that isReadyForRenewSession() inside
     * it passes; enableUpdates receives true before the connection starts.
     */
    public void enable() {
        enable = true;
        setAvailabilty(AvailabilityState.NOT_AVAILABLE);
        enableUpdates.onNext(enable);
        connect();
    }

    /**
     * Always announces the Enable tag, but only posts a login when the server is ready and the
     * device reports network access; otherwise a later trigger has to call renewSession().
     */
    protected void connect() {

        getEventSubscription().send(new SessionAvailableEvent(this), Subscribe.Tags.Enable);
        if (isReadyForRenewSession() && NetworkAvailability.isAvailable(MainActivity.context)) {
            renewSession(null);
        }
    }

    /**
     * Called once per tube acceptor. Each call records its ports; the login starts only when the
     * count reaches exactly 2, or on the first call of a trail connection. For example, the first
     * callback of a relay tube leaves the count at 1 and does nothing more; the second makes it 2
     * and starts renewSession(null).
     */
    public void onConnected(String address, int sdk_port, int video_server_port) {
        setAvailabilty(AvailabilityState.TUBE_ACCEPTOR_FINISH);
        this.address = address;
        this.last_error = null;
        onAcceptorUp(sdk_port, video_server_port);
        Timber.d("TrassirConnect tube onConnected");
        if (getAcceptorConnectionCount() == 2 || isTrailConnection()) {
            getEventSubscription().send(new SessionAvailableEvent(this), Subscribe.Tags.Finish);
            renewSession(null);
        }
    }

    /**
     * Drops session and version data and cancels pending work, but leaves enable and availability
     * unchanged; callers set the state themselves afterwards.
     */
    public void shutdown() {

        getEventSubscription().send(new ServerShutdownEvent(), Subscribe.Tags.Disable);

        isOnline = false;
        session_id = "";
        version = "";
        sp_level = "";
        gp_level = "";

        TrassirApp.getInstance().getAppComponent().getSettings().removeServerHealths(this);

        connection.cancelServerRequests(this);
        // Taken so that cancelling does not race renewSession() or the handlers that assign or
        // clear the same two fields under this lock.
        renew_session_guard.lock();
        if (renew_session != null) {
            renew_session.cancel();
            renew_session = null;
        }
        if (renew_session_requests != null) {
            renew_session_requests.cancel();
            renew_session_requests = null;
        }
        renew_session_guard.unlock();
    }

    /**
     * Clears the flag before shutdown() so that no path checking isReadyForRenewSession() starts a
     * new login; last_error is cleared after shutdown() so the final state carries no stale error.
     * CloudCamera gets its own inactive state, every other type DISABLED_CONNECTION.
     */
    public void disable() {

        enable = false;
        enableUpdates.onNext(false);

        shutdown();
        last_error = null;

        if (this instanceof CloudCamera) {
            setAvailabilty(AvailabilityState.INACTIVE_CLOUD_CAMERA);
            getEventSubscription().send(new SessionAvailableEvent(this), Subscribe.Tags.Disable);
        } else {
            setAvailabilty(AvailabilityState.DISABLED_CONNECTION);
            getEventSubscription().send(new SessionAvailableEvent(this), Subscribe.Tags.Disable);
        }
    }

    /**
     * Delivered on the computation scheduler, not on the thread that called enable() or disable().
     */
    public Observable<Boolean> getEnableUpdates() {
        return enableUpdates.observeOn(Schedulers.computation());
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * Clears address, acceptor id, session and all ports, so readyForConnect() is false until a
     * new address is set.
     */
    public void resetConnection() {
        this.address = "";
        this.acceptorId = -1;
        this.session_id = "";
        this.isOnline = false;
        resetConnectionPorts();
    }

    /**
     * Falls back to the address while the name is empty.
     */
    public String getName() {
        return name.length() != 0 ? name : address;
    }

    public HttpsRequest makeRequest() {
        return Connection.makeJsonHttpsRequest(this);
    }

    /**
     * True only when enabled, offline and idle in NOT_AVAILABLE; states such as REQUESTING_LOGIN
     * or any TUBE_ACCEPTOR_* value block a second login attempt.
     */
    public boolean isReadyForRenewSession() {
        AvailabilityState availabilityState = getAvailability();
        return enable && !isOnline() && availabilityState == AvailabilityState.NOT_AVAILABLE;
    }

    public String constructVoiceRequest(ChannelId id, VoiceCommand cmd) {
        String request = scheme + address + ":" + Integer.toString(getSdkPort()) + "/microphone?sid=" + session_id + "&";
        if (cmd == VoiceCommand.START) {
            request += "open=1&samplerate=" + Integer.toString(8000) + "&channels=";
            request += "1&";
        } else if (cmd == VoiceCommand.STOP) {
            request += "close=1&";
        }
        request += makeChannelRequestingParams(id);
        return request;
    }

    public enum VoiceCommand {
        SEND,
        START,
        STOP
    }

    /**
     * Plain audio chunk; replies are routed to the initiator through the two listener classes
     * below.
     */
    public void sendVoice( AudioReceiver initiator, ChannelId id, byte[] data) {
        SimpleHttpNetworking.getInstance().sendVoice(data, constructVoiceRequest(id, VoiceCommand.SEND), new VoiceSuccessListener(initiator), new VoiceErrorListener(initiator), false);
    }

    /**
     * Uses the dummy listeners from SimpleHttpNetworking, so the reply to a close request is not
     * acted upon.
     */
    public void stopVoice( ChannelId id, byte[] data) {
        SimpleHttpNetworking.getInstance().sendVoice(data, constructVoiceRequest(id, VoiceCommand.STOP), SimpleHttpNetworking.getDummySuccessJSONRequestListener(), SimpleHttpNetworking.getDummyErrorListener(), true);
    }

    public void startVoice( AudioReceiver initiator, ChannelId id, byte[] data) {
        SimpleHttpNetworking.getInstance().sendVoice(data, constructVoiceRequest(id, VoiceCommand.START), new VoiceSuccessListener(initiator), new VoiceErrorListener(initiator), true);
    }


    /**
     * Turns the server's reply to an open or send into audio parameters for the initiator, or into
     * an error code; a reply without an integer success key lands in the catch and reports an
     * empty message.
     */
    private static class VoiceSuccessListener implements com.android.volley.Response.Listener<JSONObject> {
        AudioReceiver initiator = null;

        VoiceSuccessListener(AudioReceiver initiator) {
            this.initiator = initiator;
        }

        @Override
        public void onResponse(JSONObject response) {
            try {
                int success = response.getInt("success");
                if (success == 1) {
                    // Defaults apply when the reply omits the keys; any channel count other than
                    // 1, including the default 2, maps to the stereo input mask.
                    int samplerate = response.optInt("samplerate", 22050);
                    int channelsCount = response.optInt("channels", 2);
                    // channel mask for the audio format
                    if (channelsCount == 1) {
                        channelsCount = AudioFormat.CHANNEL_IN_MONO;
                    } else {
                        channelsCount = AudioFormat.CHANNEL_IN_STEREO;
                    }
                    initiator.renewServerResponse(samplerate, channelsCount);
                } else {
                    String error_code = response.optString("error_code", "");
                    initiator.parseErrorAndReact(error_code);
                }
            } catch (JSONException e) {
                initiator.failWithMessage("");
                e.printStackTrace();
            }
        }
    }

    /**
     * Any Volley error, whatever its cause, is reported to the initiator as a response timeout.
     */
    private static class VoiceErrorListener implements com.android.volley.Response.ErrorListener {
        AudioReceiver initiator = null;
        VoiceErrorListener(AudioReceiver initiator) {
            this.initiator = initiator;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            initiator.gotServerResponseTimeout();
        }
    }

    /**
     * Starts or joins a login. A non-null completeHandler is added to the existing /login request
     * when one is in flight, so one request serves every caller; otherwise a new POST /login is
     * created with RenewSession, a StateLogger and the caller's handler.
     */
    public void renewSession(JsonResponseHandler completeHandler) {

        // Errors are cleared and the attempt counted only when this is a fresh attempt and the
        // server is neither CloudTrassir nor CloudCamera.
        if (isReadyForRenewSession() && !(this instanceof CloudTrassir) && !(this instanceof CloudCamera)) {
            this.last_error = null;
            this.lastConnectionLog = null;
            attemptConnectionCount++;
        }

        // An empty user name ends the attempt at once: INACTIVE_CONNECTION, shutdown() and a
        // Failed event, with no request posted.
        String user = getUser();
        if (user.isEmpty()) {
            this.last_error = "invalid username or password";
            setAvailabilty(AvailabilityState.INACTIVE_CONNECTION);
            shutdown();
            getEventSubscription().send(new SessionAvailableEvent(this), Subscribe.Tags.Failed);
            return;
        }

        Request currentRequest = renew_session;
        // Set in both branches, which also makes isReadyForRenewSession() false for any concurrent
        // caller.
        setAvailabilty(AvailabilityState.REQUESTING_LOGIN);
        if (currentRequest == null) {

            startConnectionSignInMetric();

            Request request = makeRequest();
            request.ignoreOfflineServer(false);

            // The new request is published under the guard before handlers are added, so a
            // concurrent shutdown() can cancel it.
            renew_session_guard.lock();
            renew_session = request;
            if (renew_session_requests != null) {
                renew_session_requests.addRequest("login", request);
            }
            renew_session_guard.unlock();

            // RenewSession is added ahead of the caller's handler, so the sid is stored on the
            // server before the caller's handler is added after it.
            request.addHandler(new RenewSession());
            request.addHandler(new StateLogger(RenewSession.class.getSimpleName()));
            request.addHandler(completeHandler);
            // Form-style body password=...&username=..., each value passed through
            // StringUtils.encodeForPost.
            StringBuffer buffer = new StringBuffer();
            buffer.append("password=").append(StringUtils.encodeForPost(getPassword())).append("&username=").append(
                    StringUtils.encodeForPost(user));
            request.post("/login", buffer.toString());

        } else {
            currentRequest.addHandler(completeHandler);
        }
    }

    /**
     * Base answer used by getConnectionType(); returns false here.
     */
    protected boolean isLocalConnection() {
        return false;
    }

    protected boolean isUpnpConnection() {
        return false;
    }

    /**
     * Called before the login request and before a tube connect; empty in this class.
     */
    protected void startConnectionSignInMetric() {

    }

    /**
     * Generic handler that keeps online state in step with ordinary request outcomes: success
     * marks an offline server online, and failures either take it offline or only clear the
     * session.
     */
    public static class CheckSessionExpired extends JsonResponseHandler {

        String request_desc = "";

        /**
         * Stores the request description so that the error log in failed() can name the request.
         */
        @Override
        public void prepare(Request request) {
            request_desc = request.getDescription();
        }

        @Override
        public void complete(Response response) {
            // Only a transition from offline to online changes state and sends an event; repeated
            // successes do nothing.
            if (response.server == null) {
                return;
            }
            if (!response.server.isOnline) {
                response.server.isOnline = true;
                response.server.setAvailabilty(AvailabilityState.AVAILABLE);
                response.server.getEventSubscription().send(new SessionAvailableEvent(response), Subscribe.Tags.Complete);
            }
        }

        @Override
        public void failed(Response response) {
            if (response.error_result == null) {
                return;
            }
            if (response.server == null) {
                return;
            }
            if (response.error_result instanceof FileNotFoundException) {
                //NOTE http 404 ошибки пока что мы не обрабатываем, так как иначе мы можем уходить в оффлайн
                return;
            }
            String message = response.error_result.getMessage();
            // IO errors other than the two listed transient messages count as a lost server. A
            // Cloud instance only goes offline and drops its sid; any other type runs shutdown().
            // A new strong server is then chosen, and WAIT_RECONNECTING_TIMEOUT schedules the
            // retry. Any non-IO failure whose message contains SESSION_EXPIRED_ERROR only clears
            // the sid.
            if (response.error_result instanceof IOException && message != null && !message.equals("Read timed out") && !message.equals("unexpected end of stream")) {
                Log.e(getClass().getName(), message + " for request " + request_desc);
                response.server.last_error = message;
                if (response.server instanceof Cloud) {
                    response.server.isOnline = false;
                    response.server.session_id = "";
                } else {
                    response.server.shutdown();
                }
                TrassirApp.getInstance().getAppComponent().getSettings().selectNewStrongServer(response.server);
                response.server.setAvailabilty(AvailabilityState.WAIT_RECONNECTING_TIMEOUT);
                response.server.getEventSubscription().send(new SessionAvailableEvent(response), Subscribe.Tags.Failed);
            } else if (message != null && message.contains(SESSION_EXPIRED_ERROR)) {
                response.server.session_id = "";
            }
        }
    }

    /**
     * One instance per /login request; isConnected remembers whether the server was online when
     * the request started running.
     */
    private static class RenewSession extends JsonResponseHandler {

        private boolean isConnected = false;

        /**
         * Saves the previous online flag and marks the server offline while the login runs, so
         * failed() knows whether an established session was lost.
         */
        @Override
        public void running(Request request) {
            if (request.server == null) {
                return;
            }
            isConnected = request.server.isOnline;
            request.server.isOnline = false;
        }


        /**
         * When the app is in the background the request is ignored, and the state goes back to
         * NOT_AVAILABLE, which makes isReadyForRenewSession() true again for a later trigger.
         */
        @Override
        public void prepare(Request request) {
            if (request.server == null) {
                return;
            }
            if (!MainActivity.isInForegroundApp()) {
                request.server.setAvailabilty(AvailabilityState.NOT_AVAILABLE);
                request.ignore = true;
            }
        }

        /**
         * Parses the login reply; any failure is stored in response.error_result, which failed()
         * reads with getMessage() and getLocalizedMessage().
         */
        @Override
        public void process(Response response) {
            Timber.d("request renew session");
            Server server = response.server;
            if (server == null) {
                return;
            }
            if (response.received_string == null) {
                response.error_result = new Exception("Received string is null");
                return;
            }
            try {
                JSONObject datastore = new JSONObject(response.received_string);
                int success = datastore.getInt("success");
                if (success == 1) {
                    // Written to the field directly, so the sessionId subject does not receive
                    // this value.
                    server.session_id = datastore.optString("sid", "");
                    if (server.session_id.length() > 0) {
                        Timber.d("Success complete renew session for %s", server.address);
                        server.isOnline = true;
                        server.last_error = null;

                        //NOTE при переподключении, сбрасываем дату последнего обновления каналов
                        server.last_updating_channels = 0;

                        // Cleared only after a non-empty sid, so the next renewSession() posts a
                        // fresh login instead of joining this one.
                        server.renew_session_guard.lock();
                        server.renew_session = null;
                        server.renew_session_guard.unlock();

                        // Only CloudTrassir servers receive the optional offline password.
                        if (server instanceof CloudTrassir && datastore.has("offline_password")) {
                            String offlinePassword = datastore.optString("offline_password", null);
                            ((CloudTrassir) server).setOfflinePassword(offlinePassword);
                        }

                    } else {
                        response.error_result = new Exception("Server session id is empty.");
                    }
                } else {
                    String error_code = datastore.optString("error_code");
                    response.error_result = new Exception(error_code);
                }
            } catch (Exception e) {
                Timber.e(e);
                response.error_result = e;
            }
        }

        /**
         * Chains the post-login requests. A CloudCamera asks only for version and channels. Other
         * types ask for version, name and server id, then either read the video port from the
         * server or probe the known port, and announce Complete and Finish.
         */
        @Override
        public void complete(Response response) {
            Server server = response.server;
            if (server == null) {
                return;
            }
            server.updateVersionInternal();

            if (server instanceof CloudCamera) {
                server.updateChannelsInternal();
            } else {

                server.updateNameInternal();
                server.updateServerId();

                // VIDEO_PORT_ASK_SERVER sends the client to ask the server for the configured video port. Any
                // other value is probed directly with a socket connect.
                if (server.getVideoPort() == DeviceFactory.VIDEO_PORT_ASK_SERVER) {
                    server.updateVideoPortInternal();
                } else {
                    // Background request on the same per-server queue name as the other connection
                    // requests.
                    Request request = Connection.makeBackgroundRequest("CheckVideoPortConnection", server);
                    request.setQueueName("Connections " + server.getName());
                    server.checkVideoPort(request);
                }

                server.getEventSubscription().send(new SessionAvailableEvent(response), Subscribe.Tags.Complete);
                server.getEventSubscription().send(new SessionAvailableEvent(response), Subscribe.Tags.Finish);
            }
        }

        /**
         * Wrong credentials end in INACTIVE_CONNECTION, except for CloudCamera. Every other error
         * goes through WAIT_RECONNECTING_TIMEOUT, which setAvailabilty() turns into NOT_AVAILABLE
         * at once. As a result, the INACTIVE_CONNECTION test further down can only be true after a
         * credential failure.
         */
        @Override
        public void failed(Response response) {
            Server server = response.server;
            if (server == null) {
                return;
            }
            String message = response.error_result.getMessage();
            if (message != null && message.contains("invalid username or password")) {
                if (server instanceof CloudCamera) {
                    server.setAvailabilty(AvailabilityState.WAIT_RECONNECTING_TIMEOUT);
                } else {
                    server.setAvailabilty(AvailabilityState.INACTIVE_CONNECTION);
                }
            } else {
                server.setAvailabilty(Server.AvailabilityState.WAIT_RECONNECTING_TIMEOUT);
            }
            server.last_error = response.error_result.getLocalizedMessage();

            // Only a login that replaced an online session drops server health data, and shuts the
            // server down after a credential failure.
            if (isConnected) {
                isConnected = false;

                if (server.availability == AvailabilityState.INACTIVE_CONNECTION) {
                    server.shutdown();
                }

                TrassirApp.getInstance().getAppComponent().getSettings().removeServerHealths(server);
            }

            response.server.stopSignInTrace();
            server.getEventSubscription().send(new SessionAvailableEvent(response), Subscribe.Tags.Failed);
        }

        /**
         * Runs whatever the outcome, so renew_session never keeps a finished request and later
         * calls are not joined to it.
         */
        @Override
        public void reset(Response response) {
            Server server = response.server;
            if (server == null) {
                return;
            }
            server.renew_session_guard.lock();
            server.renew_session = null;
            server.renew_session_guard.unlock();
        }
    }

    /**
     * Moves to REQUESTING_GUID and posts /settings/; the request joins renew_session_requests
     * under UPDATE_SERVER_ID so that shutdown() can cancel it.
     */
    public void updateServerId() {
        setAvailabilty(AvailabilityState.REQUESTING_GUID);
        Request request = makeRequest();
        request.setQueueName("Connections " + getName());
        request.addHandler(new UpdateServerId());
        request.addHandler(new StateLogger(UpdateServerId.class.getSimpleName()));
        renew_session_guard.lock();
        if (renew_session_requests != null) {
            renew_session_requests.addRequest(UPDATE_SERVER_ID, request);
        }
        renew_session_guard.unlock();
        request.post("/settings/");
    }

    private static final String UPDATE_SERVER_ID = "receive-registrator-id";

    /**
     * Acts only for Registrator servers. A missing success key counts as 1; the reply's name value
     * becomes the server id, and settings are told first when it differs. Success marks the server
     * online and AVAILABLE, which completes availableSubject.
     */
    private static class UpdateServerId extends JsonResponseHandler {
        @Override
        public void process(Response response) {
            if (!(response.server instanceof Registrator)) {
                return;
            }
            Registrator server = (Registrator)response.server;
            try {
                JSONObject datastore = new JSONObject(response.received_string);
                int success = datastore.optInt("success", 1);
                if (success != 1) {
                    String error_code = datastore.getString("error_code");
                    Timber.d(error_code);
                    return;
                }
                String newServerId = datastore.getString("name");
                if (!newServerId.equals(server.id)) {
                    TrassirApp.getInstance().getAppComponent().getSettings().changeServerId(server, newServerId);
                }
                server.id = newServerId;
                server.isOnline = true;
                server.last_error = null;
                server.setAvailabilty(AvailabilityState.AVAILABLE);
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        /**
         * Sends Finish for this server whatever the outcome.
         */
        @Override
        public void reset(Response response) {
            Timber.d("reset update server id");
            if (response.server == null) {
                return;
            }
            response.server.getEventSubscription().send(new SessionAvailableEvent(response), Subscribe.Tags.Finish);
        }
    }

    /**
     * Adds the probe and a logger to a caller-built request and runs it without an HTTP body.
     */
    public void checkVideoPort(Request request) {
        request.addHandler(new CheckVideoPort());
        request.addHandler(new StateLogger(CheckVideoPort.class.getSimpleName()));
        request.execute();
    }

    /**
     * Replaces the whole video port set with the reply's value, keeping the current port when the
     * key is absent. For example {"value":555} leaves video_server_port holding only 555.
     */
    private static class UpdateVideoPort extends JsonResponseHandler {
        @Override
        public void process(Response response) {
            if (response.server == null) {
                return;
            }
            try {
                JSONObject datastore = new JSONObject(response.received_string);
                response.server.setVideoPort(datastore.optInt("value", response.server.getVideoPort()));
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        @Override
        public void complete(Response response) {
            if (response.server == null) {
                return;
            }
            response.server.getEventSubscription().send(new VideoPortAvailableEvent(response.server), Subscribe.Tags.Update);
        }
    }

    /**
     * wasChanged is recomputed on each process() call and stays false when the reply fails or has
     * no value, so complete() only sends ChangeServerNameEvent for a real change.
     */
    private static class UpdateServerName extends JsonResponseHandler {

        boolean wasChanged;

        @Override
        public void process(Response response) {
            if (response.server == null) {
                return;
            }
            wasChanged = false;
            try {
                JSONObject datastore = new JSONObject(response.received_string);
                int success = datastore.optInt("success", 1);
                if (success != 1) {
                    return;
                }
                String name = datastore.getString("value");
                wasChanged = !name.contentEquals(response.server.name);
                response.server.name = name;
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        @Override
        public void complete(Response response) {
            if (response.server == null || !wasChanged) {
                return;
            }
            response.server.getEventSubscription().send(new ChangeServerNameEvent(), Subscribe.Tags.Update);
        }
    }

    /**
     * Builds the version string as product-major.minor. For example product_name X, major 4, minor
     * 2 gives X-4.2. A missing product name defaults to the string in the code; with major 0 the
     * version fields stay untouched, while the service pack and grabber pack levels are always
     * overwritten, with empty strings when absent.
     */
    private static class UpdateServerVersion extends JsonResponseHandler {
        @Override
        public void process(Response response) {
            if (response.server == null) {
                return;
            }
            try {
                JSONObject datastore = new JSONObject(response.received_string);
                Timber.d(response.received_string);
                int success = datastore.optInt("success", 1);
                if (success != 1) {
                    response.error_result = new Exception(datastore.getString("error_code"));
                    return;
                }
                String product_name = datastore.optString(ATTRIBUTE_PRODUCT_NAME, "Trassir");
                int major_version = datastore.optInt(ATTRIBUTE_MAJOR_VERSION, 0);
                int minor_version = datastore.optInt(ATTRIBUTE_MINOR_VERSION, 0);
                int sdk_version = datastore.optInt(ATTRIBUTE_SDK_VERSION, 0);
                if (product_name.length() > 0 && major_version > 0) {
                    response.server.versionMajor = major_version;
                    response.server.versionMinor = minor_version;
                    response.server.versionSDK = sdk_version;
                    response.server.version = product_name + "-" + major_version + "." + minor_version;
                }
                response.server.sp_level = datastore.optString(ATTRIBUTE_SP_LEVEL);
                response.server.gp_level = datastore.optString(ATTRIBUTE_GP_LEVEL);
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        /**
         * For CloudCamera this is where the connection is declared successful, because that flow
         * does not run UpdateServerId.
         */
        @Override
        public void complete(Response response) {
            if (response.server == null) {
                return;
            }
            if (response.server instanceof CloudCamera) {
                response.server.isOnline = true;
                response.server.last_error = null;
                response.server.attemptConnectionCount = 0;
                response.server.setAvailabilty(AvailabilityState.AVAILABLE);
                response.server.getEventSubscription().send(new SessionAvailableEvent(response), Subscribe.Tags.Complete);
            } else {
                response.server.getEventSubscription().send(new ChangeServerVersionEvent(), Subscribe.Tags.Update);
            }
        }

        /**
         * A 404 while online keeps OLD_VERSION as version; any other failure leaves it empty, and
         * listeners are updated in both cases.
         */
        @Override
        public void failed(Response response) {
            if (response.server == null) {
                return;
            }
            response.server.version = response.server.isOnline && response.status_code == 404 ? OLD_VERSION : "";
            response.server.sp_level = "";
            response.server.gp_level = "";
            response.server.getEventSubscription().send(new ChangeServerVersionEvent(), Subscribe.Tags.Update);
        }
    }

    /**
     * CheckVideoPort is added after UpdateVideoPort on the same request, so the socket probe uses
     * the port just read from /settings/webserver/videoserver_port.
     */
    public void updateVideoPortInternal() {
        Request request = makeRequest();
        request.setQueueName("Connections " + getName());
        request.addHandler(new UpdateVideoPort());
        request.addHandler(new CheckVideoPort());
        request.addHandler(new StateLogger(UpdateVideoPort.class.getSimpleName()));
        request.post("/settings/webserver/videoserver_port");
    }

    /**
     * Same request as the internal variant, but without the connection queue name or logger, and
     * with the caller's handler added last.
     */
    public void updateVideoPort(JsonResponseHandler completeHandler) {
        Request request = makeRequest();
        request.addHandler(new UpdateVideoPort());
        request.addHandler(new Server.CheckVideoPort());
        request.addHandler(completeHandler);
        request.post("/settings/webserver/videoserver_port");
    }

    public void updateNameInternal() {
        Request request = makeRequest();
        request.setQueueName("Connections " + getName());
        request.addHandler(new UpdateServerName());
        request.addHandler(new StateLogger(UpdateServerName.class.getSimpleName()));
        request.post("/settings/name");
    }

    /**
     * Caller-facing variant of updateNameInternal with the caller's handler appended.
     */
    public void updateName(JsonResponseHandler completeHandler) {
        Request request = makeRequest();
        request.addHandler(new UpdateServerName());
        request.addHandler(completeHandler);
        request.post("/settings/name");
    }

    public void updateVersionInternal() {
        Request request = makeRequest();
        request.setQueueName("Connections " + getName());
        request.addHandler(new UpdateServerVersion());
        request.addHandler(new StateLogger(UpdateServerVersion.class.getSimpleName()));
        request.post("/version");
    }

    /**
     * Caller-facing variant of updateVersionInternal with the caller's handler appended.
     */
    public void updateVersion(JsonResponseHandler completeHandler) {
        Request request = makeRequest();
        request.addHandler(new UpdateServerVersion());
        request.addHandler(completeHandler);
        request.post("/version");
    }

    /**
     * Uses the per-server connection queue, like the other internal follow-up requests.
     */
    public void updateChannelsInternal() {
        Request request = makeRequest();
        request.setQueueName("Connections " + getName());
        updateChannels(request);
    }

    /**
     * The user name SDK switches the path to /objects/; any other user requests /channels. The
     * request may renew an expired session.
     */
    public void updateChannels(Request request){

        request.addHandler(new UpdateServerChannels());
        request.addHandler(new StateLogger(UpdateServerChannels.class.getSimpleName()));
        request.renewExpiredSesion(true);
        if (user.contentEquals("SDK")) {
            request.post("/objects/");
        } else {
            request.post("/channels");
        }
    }

    /**
     * Posts /health with expired-session renewal enabled; UpdateServerHealth stores the result
     * under connectionKey().
     */
    public void updateHealth(Request request) {
        request.addHandler(new UpdateServerHealth());
        request.addHandler(new StateLogger(UpdateServerHealth.class.getSimpleName()));
        request.renewExpiredSesion(true);
        request.post("/health");
    }

    /**
     * Probes the video port with a plain TCP connect instead of an HTTP call; Running and Complete
     * VideoPortAvailableEvent updates bracket the attempt.
     */
    public static class CheckVideoPort extends BaseResponseHandler {
        @Override
        public void running(Request request) {
            Server server = request.server;
            if (server == null) {
                return;
            }
            server.getEventSubscription().send(new VideoPortAvailableEvent(request.server), Subscribe.Tags.Running);
        }

        @Override
        public void process(Response response) {
            if (response.server == null) {
                return;
            }
            Socket socket = new Socket();
            try {
                // Blocks the request's worker thread for up to 8000 ms while connecting to address
                // and the lowest video port.
                socket.connect(new InetSocketAddress(response.server.address, response.server.getVideoPort()), 8000);
                // connection succeed
                if (!socket.isConnected()) {
                    response.server.videoport_connected = false;
                }
                socket.close();
                response.server.videoport_connected = true;

            } catch (IOException e) {
                response.server.videoport_connected = false;
            }
        }

        @Override
        public void reset(Response response) {
            if (response.server == null) {
                return;
            }
            response.server.getEventSubscription().send(new VideoPortAvailableEvent(response.server), Subscribe.Tags.Complete);
        }
    }

    /**
     * Rebuilds this server's channel map from the reply and records what was added, updated or
     * removed, so that reset() can send events and complete() can persist them. The lists are
     * cleared at the start of process(), so one instance must serve one request at a time.
     */
    private static class UpdateServerChannels extends JsonResponseHandler {
        private ArrayList<Channel> addedChannels = new ArrayList<Channel>();
        private ArrayList<Channel> updatedChannels = new ArrayList<Channel>();
        private ArrayList<Channel> removedChannels = new ArrayList<Channel>();
        private ArrayList<LostChannel> addedZombieChannels = new ArrayList<LostChannel>();
        private ArrayList<LostChannel> removedZombieChannels = new ArrayList<LostChannel>();
        @Override
        public void process(Response response) {
            if (response.server == null) {
                return;
            }
            updatedChannels.clear();
            addedChannels.clear();
            removedChannels.clear();
            addedZombieChannels.clear();
            removedZombieChannels.clear();
            try {
                JSONArray channelsJson = null;
                JSONObject jsonObject = new JSONObject(response.received_string);
                int success = jsonObject.optInt("success", 1);
                if (success != 1) {
                    return;
                }
                channelsJson = jsonObject.getJSONArray(ATTRIBUTE_CHANNELS);
                if (channelsJson == null) {
                    channelsJson = new JSONArray(response.received_string);
                }

                // A CloudCamera merges into its stored map and keeps channels the reply omits;
                // every other type starts from an empty map, so any stored channel missing from
                // the reply counts as removed further down.
                Channels keepChannels = null;
                if (response.server instanceof CloudCamera) {
                    keepChannels = TrassirApp.getInstance().getAppComponent().getSettings().getServerChannels(response.server.id);
                }

                Channels channels = keepChannels != null ? keepChannels : new Channels();
                // For non-camera types resource_number numbers channels in arrival order from the
                // map's size: with an empty start the first is 0, the second 1, and so on.
                for (int i = 0; i < channelsJson.length(); i++) {
                    JSONObject channelJson = channelsJson.optJSONObject(i);
                    if (channelJson != null) {
                        Channel channel = new Channel(channelJson);
                        channel.id.server = response.server.id;
                        channel.id.fromCloudCamera = response.server instanceof CloudCamera;
                        channel.id.fromCloudTrassir = response.server instanceof CloudTrassir;
                        if (channel.id.fromCloudCamera) {
                            channel.parentDeviceName = response.server.user;
                        } else {
                            channel.parentDeviceName = response.server.getName();
                            channel.resource_number = channels.size();
                        }
                        Channel existingChannel = TrassirApp.getInstance().getAppComponent().getSettings().getChannel(channel.id);

                        // Servers below SDK version 1 never offer hardware archive, whatever the
                        // channel JSON says.
                        if(!response.server.isHardwareArchiveSupported())
                        {
                            channel.have_hardware_archive = false;
                        }

                        // A known channel is updated in place. CloudCamera channels on a direct,
                        // non-relay connection are skipped unless merged or on an active service,
                        // and channels whose strong server is a MobileCam vendor camera lose their
                        // sub-stream.
                        if (existingChannel != null) {
                            if (response.server instanceof CloudCamera && !((CloudCamera) response.server).relayConnection && !existingChannel.id.isMerged && !existingChannel.isActiveService) {
                                continue;
                            }
                            Server server = TrassirApp.getInstance().getAppComponent().getSettings().getStrongServer(existingChannel.id);
                            boolean isMobileCam = ((server instanceof CloudCamera)
                                    && ((CloudCamera) server).vendor != null
                                    && "MobileCam".contentEquals(((CloudCamera) server).vendor));

                            existingChannel.copyFrom(channel);

                            if (isMobileCam) {
                                existingChannel.setSubStreamAvailable(false);
                            }

                            updatedChannels.add(existingChannel);
                            channel = existingChannel;
                        } else {
                            // A new non-camera channel is recorded as added; a new camera channel
                            // is kept only if the stored camera map already has its id, otherwise
                            // it is skipped.
                            if (!channel.id.fromCloudCamera) {
                                addedChannels.add(channel);
                            } else if (!channels.containsKey(channel.id.getChannelId())) {
                                continue;
                            }
                        }
                        channels.put(channel.id.getChannelId(), channel);
                    }
                }
                JSONArray remoteChannelsJson = jsonObject.optJSONArray(ATTRIBUTE_REMOTE_CHANNELS);
                if (remoteChannelsJson != null) {
                    for (int i = 0; i < remoteChannelsJson.length(); i++) {
                        JSONObject channelJson = remoteChannelsJson.optJSONObject(i);
                        if (channelJson != null) {
                            Channel channel = new Channel(channelJson);
                            channel.id.server = response.server.id;
                            channel.id.fromCloudCamera = response.server instanceof CloudCamera;
                            channel.id.fromCloudTrassir = response.server instanceof CloudTrassir;

                            // Remote non-camera channels never replace a channel already taken
                            // from the main array; their numbering continues from the current map
                            // size, and their parent name is the remote name.
                            if (!channel.id.fromCloudCamera) {
                                if (channels.containsKey(channel.id.getChannelId())) {
                                    continue;
                                }
                                channel.resource_number = channels.size();
                                channel.parentDeviceName = channel.remote_name;
                            } else {
                                channel.parentDeviceName = response.server.user;
                            }

                            if(!response.server.isHardwareArchiveSupported())
                            {
                                channel.have_hardware_archive = false;
                            }

                            Channel existingChannel = TrassirApp.getInstance().getAppComponent().getSettings().getChannel(channel.id);
                            if (existingChannel != null) {
                                // A stored local channel with the same id as a remote non-camera
                                // entry is left as it is.
                                if(!channel.id.fromCloudCamera && !existingChannel.id.isRemote())
                                {
                                    continue;
                                }
                                existingChannel.copyFromRemote(channel);
                                Server server = TrassirApp.getInstance().getAppComponent().getSettings().getStrongServer(existingChannel.id);
                                boolean isMobileCam = (server instanceof CloudCamera)
                                        && ((CloudCamera) server).vendor != null
                                        && "MobileCam".contentEquals(((CloudCamera) server).vendor);
                                if (isMobileCam) {
                                    existingChannel.setSubStreamAvailable(false);
                                }
                                updatedChannels.add(existingChannel);
                                channel = existingChannel;
                            } else {
                                if (!channel.id.fromCloudCamera) {
                                    addedChannels.add(channel);
                                } else if (!channels.containsKey(channel.id.getChannelId())) {
                                    continue;
                                }
                            }
                            channels.put(channel.id.getChannelId(), channel);
                        }
                    }
                }
                // Without a server id nothing further happens: no zombie processing, no removal
                // diff, and nothing is written back to settings.
                if (response.server.id.length() == 0) {
                    return;
                }
                // Every zombie reported again is taken out of the previous lost-channel map, and
                // what remains afterwards becomes removedZombieChannels. For a CloudCamera,
                // zombies only pass their non-zero rights on to the matching channel.
                LostChannels lastZombiesChannels = TrassirApp.getInstance().getAppComponent().getSettings().cloneServerZombies(response.server.id);
                JSONArray zombiesChannelsJson = jsonObject.optJSONArray(ATTRIBUTE_ZOMBIES);
                if (zombiesChannelsJson != null) {
                    for (int i = 0; i < zombiesChannelsJson.length(); i++) {
                        JSONObject channelJson = zombiesChannelsJson.getJSONObject(i);
                        if (channelJson != null) {
                            LostChannel zombie = new LostChannel(channelJson);
                            if (response.server instanceof CloudCamera) {
                                Channel channel = channels.get(zombie.id.getChannelId());
                                if (channel != null) {
                                    if (zombie.rights != 0) {
                                        channel.rights = zombie.rights;
                                    }
                                }
                            } else {
                                zombie.id.server = response.server.id;
                                if (zombie.id.isRemote()) {
                                    zombie.parentDeviceName = zombie.remote_name;
                                } else {
                                    zombie.parentDeviceName = response.server.getName();
                                }

                                addedZombieChannels.add(zombie);
                                if (lastZombiesChannels != null) {
                                    lastZombiesChannels.remove(zombie.id.getId());
                                }
                            }
                        }
                    }
                }
                if (lastZombiesChannels != null) {
                    removedZombieChannels.addAll(lastZombiesChannels.values());
                }

                // Removal is a key difference: any stored channel id absent from the new map. For
                // a CloudCamera the new map starts from the stored one, so nothing is found
                // missing.
                Channels lastChannels = TrassirApp.getInstance().getAppComponent().getSettings().getServerChannels(response.server.id);
                if (lastChannels != null) {
                    for (Map.Entry<String, Channel> entry : lastChannels.entrySet()) {
                        String channelId = entry.getKey();
                        if (!channels.containsKey(channelId)) {
                            removedChannels.add(entry.getValue());
                        }
                    }
                }

                // The new map replaces the stored one before the per-channel Update events go out.
                TrassirApp.getInstance().getAppComponent().getSettings().setServerChannels(response.server.id, channels);

                if (response.server instanceof CloudCamera) {
                    CloudCamera cloudCamera = Cloud.getInstance().getCameraByDeviceGuid(response.server.id);
                    SubscriptionWindow.getCloudSubscription().send(cloudCamera, Subscribe.Tags.Update);
                    response.server.stopSignInTrace();
                }

                // Remote channels are hidden from listeners when showNetworkChannels is false.
                for (Map.Entry<String, Channel> entry : channels.entrySet()) {
                    Channel channel = entry.getValue();
                    if (channel == null) {
                        continue;
                    }
                    if (!response.server.showNetworkChannels && channel.id.isRemote()) {
                        continue;
                    }
                    Timber.d("server channelDidChanged " + channel.name + (channel.isMainStreamAvailable() ? " main" : "") + (channel.isSubStreamAvailable() ? "/sub" : ""));
                    SubscriptionWindow.getChannelSubscription(channel.id).send(channel, Subscribe.Tags.Update);
                }
            } catch(Exception e) {
                Timber.e(e);
                response.error_result = e;
            }
        }

        /**
         * Skipped when process() failed. Create events go out first. Removals and zombie changes
         * are applied only for non-camera servers and only when the last update is more than 8000
         * ms old; the timestamp is refreshed either way. For example, an update at 100000 followed
         * by one at 105000 skips removals in the second, since 5000 is not above 8000.
         */
        @Override
        public void reset(Response response) {
            if (response.server == null || response.error_result != null) {
                return;
            }
            for (Channel channel : addedChannels) {
                if (!response.server.showNetworkChannels && channel.id.isRemote()) {
                    continue;
                }
                SubscriptionWindow.getChannelSubscription(channel.id).send(channel, Subscribe.Tags.Create);
            }
            if (!(response.server instanceof CloudCamera) && System.currentTimeMillis() - response.server.last_updating_channels > 8000) {
                for (Channel channel : removedChannels) {
                    SubscriptionWindow.getChannelSubscription(channel.id).send(channel, Subscribe.Tags.Delete);
                    TrassirApp.getInstance().getAppComponent().getSettings().addRemovedChannel(channel);
                }
                for (LostChannel channel : addedZombieChannels) {
                    TrassirApp.getInstance().getAppComponent().getSettings().addZombieChannel(channel);
                }
                for (LostChannel channel : removedZombieChannels) {
                    TrassirApp.getInstance().getAppComponent().getSettings().removeZombieChannel(channel.id);
                }

            }
            response.server.last_updating_channels = System.currentTimeMillis();
            response.server.getEventSubscription().send(new UpdateChannelsEvent(), Subscribe.Tags.Complete);
        }

        /**
         * Logs the failure and closes the sign-in trace; the stored channels stay as they were.
         */
        @Override
        public void failed(Response response) {
            Timber.w(response.error_result, "Failed to update channels");
            response.server.stopSignInTrace();
        }

        /**
         * Persists the outcome through ServerRepository: removed zombie ids are deleted, added and
         * updated channels are saved, removed channels are saved as LostChannel entries flagged
         * removed, and new zombies are saved. A Registrator's PEONEER launch type then becomes
         * HOT.
         */
        @Override
        public void complete(Response response) {
            List<String> removedZombieChannelIds = new ArrayList<>(removedZombieChannels.size());
            for (LostChannel lostChannel : removedZombieChannels) {
                removedZombieChannelIds.add(lostChannel.id.getChannelId());
            }

            ServerRepository serverRepository = TrassirApp.getInstance().getAppComponent().getServerRepository();
            if (response.server != null) {
                serverRepository.deleteSomeChannelsForServer(response.server.id, removedZombieChannelIds);
            }
            serverRepository.saveAllChannels(addedChannels);
            serverRepository.saveAllChannels(updatedChannels);
            List<LostChannel> removedLostChannels = new ArrayList<>(removedChannels.size());
            for (Channel channel : removedChannels) {
                LostChannel lostChannel = new LostChannel(channel);
                lostChannel.setRemoved(true);
                removedLostChannels.add(lostChannel);
            }
            serverRepository.saveAllChannels(removedLostChannels);
            serverRepository.saveAllChannels(addedZombieChannels);
            response.server.stopSignInTrace();
            if (response.server instanceof Registrator && response.server.launchType == LaunchType.PEONEER) {
                response.server.launchType = LaunchType.HOT;
            }
        }
    }

    /**
     * Parses /health into a Health object stored under connectionKey(); reset() then sends the
     * stored health as a RegistratorItemEvent.
     */
    private static class UpdateServerHealth extends JsonResponseHandler {
        @Override
        public void process(Response response) {
            if (response.server == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(response.received_string);
                Health health = new Health(json);
                TrassirApp.getInstance().getAppComponent().getSettings().setServerHealth(response.server.connectionKey(), health);
                response.server.getEventSubscription().send(health, Subscribe.Tags.Update);
            } catch (Exception e) {
                response.error_result = e;
                Timber.e(e);
            }
        }

        @Override
        public void reset(Response response) {
            if (response.server == null) {
                return;
            }
            RegistratorItemEvent event = new RegistratorItemEvent();
            event.title = response.server.getName();
            event.health = TrassirApp.getInstance().getAppComponent().getSettings().getServerHealth(response.server.connectionKey());
            response.server.getEventSubscription().send(event, Subscribe.Tags.Update);
        }

        /**
         * An access-denied message stores an unknown health flagged access_denied, so the
         * listeners still receive an update; other failures are only logged.
         */
        @Override
        public void failed(Response response) {
            String message = response.error_result.getMessage();
            if (message != null && message.contains("access denied")) {
                Health health = Health.createUnknownHealth();
                health.access_denied = true;
                TrassirApp.getInstance().getAppComponent().getSettings().setServerHealth(response.server.connectionKey(), health);
                response.server.getEventSubscription().send(health, Subscribe.Tags.Update);
            } else {
                Timber.d("failed receive health");
            }
        }
    }

    /**
     * Supplies the current name and stored health as a RegistratorItemEvent for the app's event
     * bus.
     */
    @Produce
    public RegistratorItemEvent produceRegistratorItemEvent() {
        RegistratorItemEvent event = new RegistratorItemEvent();
        event.title = getName();
        event.health = settings.get().getServerHealth(connectionKey());
        return event;
    }

    @Produce
    public SessionAvailableEvent produceSessionAvailableEvent() {
        return new SessionAvailableEvent(this);
    }

    /**
     * An unknown channel id is reported to the handler as an error through the connection;
     * otherwise a new GpioControl replaces any previous one on the channel and is opened.
     */
    public void openGpioControl(ChannelId id, final JsonResponseHandler completeHandler) {
        Channel channel = settings.get().getChannel(id);
        if (channel == null) {
            connection.sendErrorMessageToHandler(this, new Exception("Channel with id '" + id.getId() + "' not found."), completeHandler);
            return;
        }
        channel.gpio = new GpioControl(this, id);
        channel.gpio.open(completeHandler);
    }

    /**
     * While no key has been set, the result follows the current localId and address, so changing
     * the address changes the key used for stored health data.
     */
    public String connectionKey() {
        return connection_key == null ? Utils.createConnectionKey(localId, address) : connection_key;
    }

    /**
     * Nulling first makes connectionKey() derive a fresh value from the current address instead of
     * returning the old key, which is then kept fixed.
     */
    public void renewConnectionKey() {
        connection_key = null;
        connection_key = connectionKey();
    }

    public void setConnectionKey(String key) {
        connection_key = key;
    }

    /**
     * Runs a background request that visits every stored channel and dispatches each one, with
     * Produced, Running, Processed and Finish notices around it on the channel subscription; the
     * channels arrive through the dispatcher, not through the return value.
     */
    @Produce
    public Channel enumerateChannels(final EventDispatcher dispatcher) {
        Request request = Connection.makeBackgroundRequest("enumerateChannels");
        request.addHandler(new BaseResponseHandler() {
            private EnumerateChannels enumerateChannelEvent = new EnumerateChannels();

            @Override
            public void prepare(Request request) {
                SubscriptionWindow.getChannelSubscription().send(enumerateChannelEvent, Subscribe.Tags.Produced);
            }

            @Override
            public void running(Request request) {
                SubscriptionWindow.getChannelSubscription().send(enumerateChannelEvent, Subscribe.Tags.Running);
            }

            @Override
            public void process(Response response) {
                Server.this.enumerateChannels(new Settings.Visitor(){

                    @Override
                    public void look(Channel channel) {
                        Timber.d(getClass().getSimpleName(), "Server.enumerateChannels " + channel.name);
                        dispatcher.dispatch(channel);
                    }
                });
                SubscriptionWindow.getChannelSubscription().send(enumerateChannelEvent, Subscribe.Tags.Processed);
            }

            @Override
            public void reset(Response response) {
                SubscriptionWindow.getChannelSubscription().send(enumerateChannelEvent, Subscribe.Tags.Finish);
            }
        });
        request.execute();
        return null;
    }

    /**
     * An empty or null address means no tube connection is attempted.
     */
    public boolean readyForConnect() {
        return !TextUtils.isEmpty(this.address);
    }

    /**
     * Does nothing for disabled servers or when no address is set. If the native tube library
     * fails to load, the error text, or a fallback message, becomes last_error, and the state goes
     * to TUBE_ACCEPTOR_STOPPED with a Failed event.
     */
    public void connectWithTube() {
        if (isDisabledConnection()) {
            return;
        }

        if (readyForConnect()) {
            startConnectionSignInMetric();
            try {
                tube.get().connectToDevice(this);
            } catch (UnsatisfiedLinkError e) {
                last_error = e.getLocalizedMessage();
                if (last_error == null) {
                    last_error = "Cannot load tube library.";
                }
                setAvailabilty(AvailabilityState.TUBE_ACCEPTOR_STOPPED);
                getEventSubscription().send(new SessionAvailableEvent(this), Subscribe.Tags.Failed);
                e.printStackTrace();
            }
        }

    }

    public int getAcceptorConnectionCount() { return acceptorCount; }

    /**
     * Each acceptor adds to the sorted port sets instead of replacing them, so several acceptors
     * can contribute ports.
     */
    public void onAcceptorUp(int sdk_port, int video_server_port) {
        this.acceptorCount++;
        addSdkPort(sdk_port);
        addVideoPort(video_server_port);
    }

    public void setUser(String u) {
        user = u;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public void addSdkPort(int new_port) {
        sdk_port.add(new_port);
    }

    private void resetSdkPort() {
        sdk_port.clear();
    }

    /**
     * Replaces all collected SDK ports with one, unlike addSdkPort.
     */
    public void setSdkPort(int new_port) {
        sdk_port.clear();
        sdk_port.add(new_port);
    }

    public void addVideoPort(int new_port) {
        video_server_port.add(new_port);
    }

    private void resetVideoPort() {
        video_server_port.clear();
    }

    public void setVideoPort(int new_port) {
        video_server_port.clear();
        video_server_port.add(new_port);
    }

    /**
     * Returns the acceptor count and both port sets to empty, so getSdkPort() and getVideoPort()
     * return 0 and onConnected() counts from zero again.
     */
    public void resetConnectionPorts() {
        acceptorCount = 0;
        resetSdkPort();
        resetVideoPort();
    }

    /**
     * Highest SDK port, or 0 when none is known.
     */
    public int getSdkPort() {
        return sdk_port != null && !sdk_port.isEmpty() ? sdk_port.last() : 0;
    }

    /**
     * Lowest video port, or 0 when none is known.
     */
    public int getVideoPort() {
        return video_server_port != null && !video_server_port.isEmpty() ? video_server_port.first() : 0;
    }

    /**
     * Exactly four states count as inactive, each needing user or cloud action rather than a timed
     * retry.
     */
    public boolean isInactiveConnection() {
        return availability == AvailabilityState.INACTIVE_CONNECTION
                || availability == AvailabilityState.INACTIVE_CLOUD
                || availability == AvailabilityState.CLOUD_DEVICE_NOT_IN_LIST
                || availability == AvailabilityState.INACTIVE_CLOUD_CAMERA;
    }

    /**
     * A cleared enable flag alone is enough; the two disabled states also count while enabled.
     */
    public boolean isDisabledConnection() {
        return !enable || (availability == AvailabilityState.DISABLED_CONNECTION) || (availability == AvailabilityState.DISABLED_CLOUD);
    }

    /**
     * True when enabled and in any intermediate state: CONNECTING, REQUESTING_LOGIN,
     * REQUESTING_GUID, WAIT_RECONNECTING_TIMEOUT, the cloud wait states, WAITING_TUBE or a tube
     * acceptor step other than stopping and stopped.
     */
    public boolean isActiveConnectingNow() {
        return enable
                && availability != AvailabilityState.NOT_AVAILABLE
                && availability != AvailabilityState.AVAILABLE
                && availability != AvailabilityState.CLOUD_DEVICE_NOT_IN_LIST
                && availability != AvailabilityState.DISABLED_CLOUD
                && availability != AvailabilityState.INACTIVE_CLOUD
                && availability != AvailabilityState.INACTIVE_CLOUD_CAMERA
                && availability != AvailabilityState.INACTIVE_CONNECTION
                && availability != AvailabilityState.DISABLED_CONNECTION
                && availability != AvailabilityState.TUBE_ACCEPTOR_STOPPING
                && availability != AvailabilityState.TUBE_ACCEPTOR_STOPPED;
    }

    /**
     * Mirrors the cloud's state onto this server. While the cloud is online but the tube cannot
     * connect yet, the server moves once to WAITING_TUBE. Otherwise the first matching cloud
     * condition sets the state, and a server left in WAITING_TUBE whose tube has become ready goes
     * to WAIT_RECONNECTING_TIMEOUT, which schedules a login retry.
     */
    public void updateAvailabiltyFromCloud() {
        Cloud cloud = Cloud.getInstance();
        Tube tube = this.tube.get();
        if (cloud.isOnline() && !tube.readyForConnecting() && getCurrentAvailability() != Server.AvailabilityState.WAITING_TUBE) {
            setAvailabilty(Server.AvailabilityState.WAITING_TUBE);
            getEventSubscription().send(new SessionAvailableEvent(this), Subscribe.Tags.Update);
        } else {
            if (cloud.isInactiveConnection()) {
                setAvailabilty(Server.AvailabilityState.INACTIVE_CLOUD);
                getEventSubscription().send(new SessionAvailableEvent(this), Subscribe.Tags.Update);
            } else if (cloud.isDisabledConnection()) {
                setAvailabilty(Server.AvailabilityState.DISABLED_CLOUD);
                getEventSubscription().send(new SessionAvailableEvent(this), Subscribe.Tags.Update);
            } else if (cloud.isActiveConnectingNow()) {
                setAvailabilty(AvailabilityState.WAIT_CLOUD_AVAILABLE);
                getEventSubscription().send(new SessionAvailableEvent(this), Subscribe.Tags.Update);
            } else if (availability == AvailabilityState.WAIT_CLOUD_AVAILABLE && cloud.isOnline()) {
                setAvailabilty(AvailabilityState.WAIT_RECONNECTING_TIMEOUT);
                getEventSubscription().send(new SessionAvailableEvent(this), Subscribe.Tags.Update);
            }
            if (availability == Server.AvailabilityState.WAITING_TUBE && tube.readyForConnecting()) {
                setAvailabilty(AvailabilityState.WAIT_RECONNECTING_TIMEOUT);
                getEventSubscription().send(new SessionAvailableEvent(this), Subscribe.Tags.Update);
            }
        }
    }

    /**
     * Every state change passes through here. DISABLED_CLOUD cannot be left while the cloud itself
     * is disabled. WAIT_RECONNECTING_TIMEOUT is only passed through: it is emitted, it completes
     * availableSubject, and it schedules renewSession with a delay argument of 10000; then the
     * state is rewritten to NOT_AVAILABLE and emitted as well, so the retry finds
     * isReadyForRenewSession() true if the server is still enabled and offline.
     */
    public void setAvailabilty(Server.AvailabilityState availabilityState) {
        Cloud cloud = Cloud.getInstance();
        if (this.availability == AvailabilityState.DISABLED_CLOUD)
        {
            if (cloud.isDisabledConnection())
                return;
        }

        AvailabilityState oldState = availability;
        this.availability = availabilityState;
        availabilitySubject.onNext(availabilityState);
        Timber.d("%s.availability %s -> %s", getName(), oldState, availabilityState);

        if (this.availability == AvailabilityState.AVAILABLE) {
            if (this != cloud) {
                availableSubject.onComplete();
            }
        }

        if (this.availability == AvailabilityState.WAIT_RECONNECTING_TIMEOUT) {
            if (this != cloud) {
                availableSubject.onComplete();
            }
            MainActivity.runOnBackgroundThread(() -> {
                if (isReadyForRenewSession()) {
                    renewSession(null);
                }
            }, 10000);

            this.availability = AvailabilityState.NOT_AVAILABLE;
            availabilitySubject.onNext(availability);
        }
    }

    /**
     * Observers get values on the computation scheduler and never see the same state twice in a
     * row.
     */
    public Observable<AvailabilityState> getAvailabilityUpdates() {
        return availabilitySubject.observeOn(Schedulers.computation()).distinctUntilChanged();
    }

    /**
     * Disabled servers complete at once; enabled ones wait until availableSubject completes.
     */
    public Completable getConnectionStatusAsync() {
        return isEnabled() ? availableSubject : Completable.complete();
    }

    public enum AvailabilityState {
        NOT_AVAILABLE,
        CONNECTING,
        INACTIVE_CONNECTION,
        DISABLED_CONNECTION,
        WAIT_RECONNECTING_TIMEOUT,
        REQUESTING_LOGIN,
        REQUESTING_GUID,
        AVAILABLE,
        DISABLED_CLOUD,
        INACTIVE_CLOUD,
        CLOUD_DEVICE_NOT_IN_LIST,
        WAIT_CLOUD_AVAILABLE,
        WAIT_CLOUD_DEVICES,
        WAITING_TUBE,
        TUBE_ACCEPTOR_STARTING,
        TUBE_ACCEPTOR_CONFIGURING,
        TUBE_ACCEPTOR_STOPPING,
        TUBE_ACCEPTOR_STOPPED,
        TUBE_ACCEPTOR_REQUESTING,
        TUBE_ACCEPTOR_ESTABLISHED,
        TUBE_ACCEPTOR_RELAY,
        TUBE_ACCEPTOR_LOCAL,
        TUBE_ACCEPTOR_FINISH,
        INACTIVE_CLOUD_CAMERA
    }

    public AvailabilityState getCurrentAvailability() {
        return this.availability;
    }

    /**
     * Free cloud channels are skipped. Flip and rotate are two requests on the same per-server
     * queue, and the caller's handler is attached only to the rotate request.
     */
    public void updateFliprotate(ChannelId id, final JsonResponseHandler completeHandler) {
        Channel chanel = settings.get().getChannel(id);
        if (Channel.isFreeCloudChannel(chanel, id)) {
            return;
        }
        String queueName = "Connections " + getName();
        Request request = makeRequest();
        request.setQueueName(queueName);
        request.addHandler(new Channel.UpdateFlipInfo(id));
        request.post("/settings/channels/" + id.channel + "/flip");
        Request rotateRequest = makeRequest();
        rotateRequest.setQueueName(queueName);
        rotateRequest.addHandler(new Channel.UpdateRotateInfo(id));
        rotateRequest.addHandler(completeHandler);
        rotateRequest.post("/settings/channels/" + id.channel + "/rotate");
    }

    /**
     * Same skip rule as flip and rotate; one request carrying the caller's handler.
     */
    public void updateRatio(ChannelId id, final JsonResponseHandler completeHandler) {
        Channel chanel = settings.get().getChannel(id);
        if (Channel.isFreeCloudChannel(chanel, id)) {
            return;
        }
        String queueName = "Connections " + getName();
        Request request = makeRequest();
        request.setQueueName(queueName);
        request.addHandler(new Channel.UpdateRatioInfo(id));
        request.addHandler(completeHandler);
        request.post("/settings/channels/" + id.channel + "/aspect_ratio");
    }

    public String makeChannelRequestingParams(ChannelId id) {
        return makeChannelRequestingParams(id, true);
    }

    /**
     * Yields channel=<n> alone when no guid applies, otherwise channel=<n>&server=<guid>.
     */
    public String makeChannelRequestingParams(ChannelId id, boolean correctP2PConnection) {
        StringBuilder result = new StringBuilder(CHANNEL_URL_PARAMETER);
        result.append(id.channel);
        String guid = getServerGuidForChannel(id, correctP2PConnection);
        if (guid != null) {
            result.append("&");
            result.append(SERVER_URL_PARAMETER);
            result.append(guid);
        }

        return result.toString();
    }

    /**
     * Cloud camera channels get null when they have a tariff and either an active service or no
     * P2P correction requested, null when lost, and otherwise the literal p2p. Other channels use
     * their remote id when remote, null for local CloudTrassir channels, and fall back to this
     * server's id when their own server id is empty.
     */
    public String getServerGuidForChannel(ChannelId id, boolean correctP2PConnection) {
        if (id.fromCloudCamera) {
            Channel channel = Cloud.getInstance().getChannel(id.getId());
            boolean hasCloudService = channel != null && !TextUtils.isEmpty(channel.tariff);
            if (hasCloudService && (channel.isActiveService || !correctP2PConnection)) {
                return null;
            }
            if (channel != null && channel.isLost()) {
                return null;
            }
            return "p2p";
        }
        String guid = id.getServerId();
        if (id.isRemote()) {
            guid = id.remote;
        } else if (id.fromCloudTrassir) {
            return null;
        }
        if (guid.isEmpty()) {
            guid = this.id;
        }
        return guid;
    }

    /**
     * Each feature below is switched on by the SDK version from /version; the default 0 disables
     * all of them.
     */
    public boolean isHardwareArchiveSupported() {
        return versionSDK >= 1;
    }

    public boolean isRtspArchiveStreamSupported() {
        return versionSDK >= 2;
    }

    public boolean isFlipRotateInHealth() {
        return versionSDK >= 3;
    }

    public boolean isAspectRatioInHealth() {
        return versionSDK >= 3;
    }

    public boolean isInitialArchivePositioningSupported() {
        return versionSDK >= 4;
    }

    /**
     * Also requires the H.265 feature toggle.
     */
    public boolean isH265RtspStreamSupported() {
        return FeatureToggleRegistry.isH265Enabled() && versionSDK >= 7;
    }

    /**
     * CCM launches are not traced. A second call while a trace is open keeps the existing one, so
     * only the first call's name counts.
     */
    protected void startSignInTrace(String traceName) {
        if (launchType == Server.LaunchType.CCM ) {
            return;
        }
        signInTraceGuard.lock();
        try {
            if (signInTrace == null) {
                signInTrace = new CustomTrace(traceName, getName());
            }
        } finally {
            signInTraceGuard.unlock();
        }
    }

    /**
     * Attaches launch type, when known, and connection source before closing. Several handlers
     * call this, so only the first call after a start closes a trace; later calls find null and
     * return.
     */
    private void stopSignInTrace() {

        signInTraceGuard.lock();
        try {
            if (signInTrace != null) {
                if (launchType != null) {
                    signInTrace.putAttribute("launch_type", launchType.toString());
                }
                signInTrace.putAttribute("source", getConnectionType().toString());
                signInTrace.close();
                signInTrace = null;
            }
        } finally {
            signInTraceGuard.unlock();
        }
    }

    /**
     * Null when the cloud has no sid for nodeKey; otherwise the sid with CLOUDPLAINSID_PREFIX in
     * front.
     */
    public String generatePasswordFromCloudSid() {
        String sid = Cloud.getInstance().getNodeSid(nodeKey);
        return sid != null ? Server.CLOUDPLAINSID_PREFIX + sid : null;
    }

}
