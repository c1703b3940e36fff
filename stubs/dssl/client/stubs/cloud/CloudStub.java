package dssl.client.stubs.cloud;

import static dssl.client.stubs.videoserver.VideoServerStub.error;
import static dssl.client.stubs.videoserver.VideoServerStub.obj;
import static dssl.client.stubs.videoserver.VideoServerStub.ok;
import static dssl.client.stubs.videoserver.VideoServerStub.parse;
import static dssl.client.stubs.videoserver.VideoServerStub.quote;
import static dssl.client.stubs.videoserver.VideoServerStub.randomToken;
import static dssl.client.stubs.videoserver.VideoServerStub.reply;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import dssl.client.stubs.videoserver.VideoServerStub;
import dssl.client.stubs.videoserver.VideoServerStub.Raw;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands for the cloud service (the account service the app signs in to). The real one cannot be
 * reached here, so tests and the app's start command run this small working replacement on the
 * loopback address only (HTTP, port chosen at start); the app's cloud address setting
 * (Authentication.PREFERENCE_KEY_CLOUD_ADDRESS) is pointed at {@link #url()}.
 *
 * Accounts: the logins and passwords given at its start, the demo account (DEMO_USER,
 * DEMO_PASSWORD: the app's demo_user and demo_password strings) and Google accounts added with
 * their token (a Google sign-in sends "GOOGLE " + token as its password). It answers, with POST
 * or GET, parameters from the query and the form body and the session id in {@code sid}, what
 * restful/Cloud and the core's login steps call: /login (username, password) → sid, /logout,
 * /version, /settings/name (the account's name), /devices (the account's cameras: each a video
 * server's replacement reached at its tunnel end, named as the device's hub, with its node and
 * channels; "nodes" gives this session's sid of each node, which the camera takes as the password
 * "CLOUDPLAINSID " + sid of the account's login), /publishing/description (resource_guid) and
 * /publishing/publish (the description's fields; recreate makes a new link guid) for a channel of
 * the account's cameras. Errors are {"success":0,"error_code":"..."}:
 * "invalid username or password" on a failed login, "no session" for an unknown or expired sid.
 * Every reply is computed from the state below and the request. Uses the JDK only.
 */
public final class CloudStub {

    public static final String DEMO_USER = "demo";
    public static final String DEMO_PASSWORD = "demo";
    private static final String GOOGLE_PREFIX = "GOOGLE ";

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> googleTokens = new HashMap<>(); // email -> token
    private final Map<String, String> sessionUsers = new HashMap<>(); // sid -> login
    private final Map<String, Long> sessionExpiry = new HashMap<>(); // sid -> ms
    private final List<String> requestLog = new ArrayList<>();
    private long sessionTimeoutMs = 15 * 60_000L;
    private int versionMajor = 1, versionMinor = 0;

    /** A camera of an account. */
    private static final class Camera {
        final String login, guid, name, hub;
        final List<VideoServerStub.Channel> channels;
        Camera(String login, String guid, String name, String hub, List<VideoServerStub.Channel> channels) {
            this.login = login; this.guid = guid; this.name = name; this.hub = hub; this.channels = channels;
        }
    }

    /** How a channel is published. */
    public static final class Publishing {
        public volatile boolean active, allowArchive, allowAudio;
        public volatile String title = "", description = "", additionalText = "", additionalLink = "", linkGuid = "";
        public volatile int resX = 640, resY = 480;
    }

    private final Map<String, Camera> cameras = new LinkedHashMap<>(); // device guid -> camera
    private final Map<String, String> nodeSessions = new HashMap<>(); // node sid -> cloud sid
    private final Map<String, Publishing> publishing = new HashMap<>(); // channel guid -> publishing

    private HttpServer http;
    private ExecutorService pool;

    /** Logins and passwords, in pairs. */
    public CloudStub(String... loginsAndPasswords) {
        for (int i = 0; i + 1 < loginsAndPasswords.length; i += 2) passwords.put(loginsAndPasswords[i], loginsAndPasswords[i + 1]);
        passwords.put(DEMO_USER, DEMO_PASSWORD);
    }

    /** Opens the port on loopback; returns it. */
    public synchronized int start() throws IOException {
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "cloud-stub"); t.setDaemon(true); return t; });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        return port();
    }

    public synchronized int port() { return http == null ? 0 : http.getAddress().getPort(); }

    /** The value for the app's cloud address setting. */
    public synchronized String url() { return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port(); }

    public synchronized void stop() {
        if (http != null) { http.stop(0); http = null; }
        if (pool != null) pool.shutdownNow();
        sessionUsers.clear();
        sessionExpiry.clear();
    }

    // ---- state that tests change ----

    public synchronized void addAccount(String login, String password) { passwords.put(login, password); }
    public synchronized void setPassword(String login, String password) {
        if (!passwords.containsKey(login)) throw new IllegalArgumentException(login);
        passwords.put(login, password);
    }
    /** A Google account: its sign-in is accepted with this token. */
    public synchronized void addGoogleAccount(String email, String token) { googleTokens.put(email, token); }
    /**
     * A camera of the account: the server answers at its tunnel end and takes the account's login
     * with a node session of this cloud; the cloud lists the server's channels for it.
     */
    public void addCamera(String login, String deviceGuid, String name, VideoServerStub server) throws IOException {
        String hub = VideoServerStub.host() + ":" + server.startTunnelEnd();
        server.setLoginCheck((username, password) -> nodeLogin(login, username, password));
        List<VideoServerStub.Channel> channels = server.channels();
        synchronized (this) {
            cameras.put(deviceGuid, new Camera(login, deviceGuid, name, hub, channels));
            for (VideoServerStub.Channel c : channels) publishing.putIfAbsent(c.guid, new Publishing());
        }
    }
    /** The publishing of a channel of a camera (null for another). */
    public synchronized Publishing publishing(String channelGuid) { return publishing.get(channelGuid); }
    public synchronized void setVersion(int major, int minor) { versionMajor = major; versionMinor = minor; }
    public synchronized void setSessionTimeout(long ms) { sessionTimeoutMs = ms; }
    /** Every session ends now; the next request with an old sid gets "no session". */
    public synchronized void expireSessions() { sessionUsers.clear(); sessionExpiry.clear(); }
    /** Logins with a live session, one entry per session. */
    public synchronized List<String> sessions() { dropExpired(); return new ArrayList<>(sessionUsers.values()); }
    /** Paths received, in order of arrival. */
    public synchronized List<String> requestLog() { return new ArrayList<>(requestLog); }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            reply(ex, answer(path, params));
        } finally {
            ex.close();
        }
    }

    /** Returns {status, body}. */
    private synchronized String[] answer(String path, Map<String, String> p) {
        requestLog.add(path);
        if (path.equals("/login")) {
            String login = p.getOrDefault("username", ""), password = p.getOrDefault("password", "");
            String token = password.startsWith(GOOGLE_PREFIX) ? password.substring(GOOGLE_PREFIX.length()) : null;
            boolean ok = token != null ? !token.isEmpty() && token.equals(googleTokens.get(login)) : password.equals(passwords.get(login));
            if (!ok) return error("invalid username or password");
            String sid = randomToken(8);
            sessionUsers.put(sid, login);
            sessionExpiry.put(sid, System.currentTimeMillis() + sessionTimeoutMs);
            return ok(obj("success", 1, "sid", sid));
        }
        String sid = p.get("sid");
        if (!touchSession(sid)) return error("no session");
        switch (path) {
            case "/logout":
                sessionUsers.remove(sid);
                sessionExpiry.remove(sid);
                return ok(obj("success", 1));
            case "/version":
                return ok(obj("success", 1, "product_name", "Cloud", "major_version", versionMajor, "minor_version", versionMinor));
            case "/settings/name":
                return ok(obj("success", 1, "value", sessionUsers.get(sid)));
            case "/devices":
                return ok(devices(sid));
            case "/publishing/description":
            case "/publishing/publish":
                Publishing pub = ownPublishing(sessionUsers.get(sid), p.get("resource_guid"));
                if (pub == null) return error("no such channel");
                return ok(path.endsWith("publish") ? publish(pub, p) : description(pub, p.get("resource_guid")));
        }
        return new String[]{"404", obj("success", 0, "error_code", "not found")};
    }

    private String devices(String sid) {
        String login = sessionUsers.get(sid);
        StringBuilder nodes = new StringBuilder(), devices = new StringBuilder();
        for (Camera c : cameras.values()) {
            if (!c.login.equals(login)) continue;
            String node = "node-" + c.guid, nodeSid = randomToken(8);
            nodeSessions.put(nodeSid, sid);
            StringBuilder channels = new StringBuilder();
            for (VideoServerStub.Channel ch : c.channels) channels.append(channels.length() > 0 ? "," : "").append(obj("guid", ch.guid, "name", ch.name));
            nodes.append(nodes.length() > 0 ? "," : "").append(quote(node)).append(':').append(quote(nodeSid));
            devices.append(devices.length() > 0 ? "," : "").append(obj("guid", c.guid, "name", c.name, "node", node, "hub", c.hub,
                    "shared", false, "blocked", false, "subscribe", false,
                    "health", new Raw("{\"Connection\":{\"ih_red\":0}}"), "channels", new Raw("[" + channels + "]")));
        }
        return "{\"success\":1,\"nodes\":{" + nodes + "},\"devices\":[" + devices + "]}";
    }

    /** The login's own node session of a live cloud session. */
    private synchronized boolean nodeLogin(String login, String username, String password) {
        String prefix = "CLOUDPLAINSID ";
        String sid = password != null && password.startsWith(prefix) ? nodeSessions.get(password.substring(prefix.length())) : null;
        return login.equals(username) && sid != null && touchSession(sid) && login.equals(sessionUsers.get(sid));
    }

    private Publishing ownPublishing(String login, String channelGuid) {
        for (Camera c : cameras.values())
            for (VideoServerStub.Channel ch : c.channels)
                if (c.login.equals(login) && ch.guid.equals(channelGuid)) return publishing.get(channelGuid);
        return null;
    }

    private static String description(Publishing pub, String channelGuid) {
        return obj("success", 1, "title", pub.title, "description", pub.description, "additional_text", pub.additionalText,
                "additional_link", pub.additionalLink, "recreate", false, "resource_guid", channelGuid, "link_guid", pub.linkGuid,
                "is_active", pub.active, "region", "", "res_x", pub.resX, "res_y", pub.resY,
                "is_allow_audio", pub.allowAudio, "is_allow_archive", pub.allowArchive);
    }

    /** Stores the fields; a new link guid on recreate, or when published without one; none once unpublished. */
    private String publish(Publishing pub, Map<String, String> p) {
        boolean recreate = Boolean.parseBoolean(p.get("recreate"));
        pub.active = recreate || Boolean.parseBoolean(p.get("is_active"));
        pub.title = p.getOrDefault("title", "");
        pub.description = p.getOrDefault("description", "");
        pub.additionalText = p.getOrDefault("additional_text", "");
        pub.additionalLink = p.getOrDefault("additional_link", "");
        pub.resX = Integer.parseInt(p.getOrDefault("res_x", "640"));
        pub.resY = Integer.parseInt(p.getOrDefault("res_y", "480"));
        pub.allowArchive = Boolean.parseBoolean(p.get("is_allow_archive"));
        pub.allowAudio = Boolean.parseBoolean(p.get("is_allow_audio"));
        if (recreate || (pub.active && pub.linkGuid.isEmpty())) pub.linkGuid = randomToken(8);
        if (!pub.active) pub.linkGuid = "";
        return recreate ? obj("success", 1, "link_guid", pub.linkGuid, "description", "The channel is published") : obj("success", 1);
    }

    // ---- helpers ----

    private boolean touchSession(String sid) {
        dropExpired();
        if (sid == null || !sessionUsers.containsKey(sid)) return false;
        sessionExpiry.put(sid, System.currentTimeMillis() + sessionTimeoutMs);
        return true;
    }

    private void dropExpired() {
        long now = System.currentTimeMillis();
        sessionExpiry.entrySet().removeIf(e -> {
            if (e.getValue() > now) return false;
            sessionUsers.remove(e.getKey());
            return true;
        });
    }
}
