package dssl.client.stubs.videoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands for the video server (the recorder the app logs in to, lists channels from and asks
 * for health, picture settings and GPIO). The real one cannot run here, so tests and the app's
 * start command run this small working replacement on the loopback address only (port chosen at
 * start, HTTPS with a self-signed certificate made at start by the JDK's keytool).
 *
 * It answers, with POST or GET, parameters from the query and the form body, and the session id
 * in the {@code sid} parameter, what restful/Server, restful/Channel, restful/Health,
 * video/GpioControl and RequestExecutor use:
 * /login, /version, /settings/name, /settings/, /settings/webserver/videoserver_port,
 * /channels, /objects/, /health, /settings/channels/GUID/(flip|rotate|aspect_ratio), /gpio,
 * /archive/timeline (a channel's recorded spans of a day).
 * Errors are {"success":0,"error_code":"..."}: "invalid username or password" on a failed login,
 * "no session" for an unknown or expired sid, "access denied" for /health when denied.
 * A camera of the cloud's replacement also answers at a tunnel end: the same paths over plain
 * HTTP on another loopback port (what the tube's local acceptor hands over), and takes logins
 * as the cloud's node sessions allow.
 * Every reply is computed from the state below and the request. Uses the JDK only.
 */
public final class VideoServerStub {

    /** One channel of the server: its listing fields, picture settings and GPIO outputs. */
    public static final class Channel {
        public final String guid;
        public volatile String name;
        public volatile int rights = 0x1 | 0x2 | 0x4 | 0x8 | 0x100 | 0x200;
        public volatile boolean mainStream = true, subStream = true, ptz, voice, hardwareArchive, online = true;
        public volatile String codec = "h264";
        /** Set for a channel of another server reached through this one (listed in remote_channels). */
        public volatile String remoteServerGuid, remoteServerName;
        volatile String flip = "none", rotate = "none", aspectRatio = "auto";
        volatile boolean zombie;
        final Map<String, String[]> gpioNames = new LinkedHashMap<>(); // guid -> {name}
        final Map<String, Boolean> gpioHigh = new HashMap<>();
        final Map<String, List<int[]>> recorded = new HashMap<>(); // day (yyyy-mm-dd) -> {begin, end} in seconds of the day

        public Channel(String guid, String name) { this.guid = guid; this.name = name; }

        public Channel remote(String serverGuid, String serverName) {
            remoteServerGuid = serverGuid; remoteServerName = serverName; return this;
        }
        public Channel gpioOutput(String gpioGuid, String gpioName, boolean high) {
            synchronized (gpioHigh) { gpioNames.put(gpioGuid, new String[]{gpioName}); gpioHigh.put(gpioGuid, high); }
            return this;
        }
        /** A span recorded on the day, from begin to end (seconds of the day). */
        public Channel recorded(String day, int begin, int end) {
            synchronized (recorded) { recorded.computeIfAbsent(day, d -> new ArrayList<>()).add(new int[]{begin, end}); }
            return this;
        }
    }

    private static final Pattern CHANNEL_SETTING = Pattern.compile("/settings/channels/([^/]+)/(flip|rotate|aspect_ratio)");
    private static final List<String> FLIPS = Arrays.asList("none", "vmirror", "hmirror");
    private static final List<String> ROTATES = Arrays.asList("none", "rotate90", "rotate180", "rotate270");

    private final String user, password;
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>(); // sid -> expiry (ms)
    private final Map<String, Number> health = new LinkedHashMap<>();
    private final List<String> requestLog = new ArrayList<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private String name = "Video server", guid, productName = "Trassir", servicePack = "", grabberPack = "";
    private int versionMajor = 4, versionMinor = 3, versionSdk = 7;
    private long sessionTimeoutMs = 15 * 60_000L, replyDelayMs, startedAt;
    private boolean healthDenied;
    private int inFlight, maxInFlight;

    private SSLContext ssl;
    private X509Certificate certificate;
    private HttpsServer http;
    private HttpServer tunnelEnd;
    private BiPredicate<String, String> loginCheck;
    private ServerSocket video;
    private ExecutorService pool;
    private int port;

    public VideoServerStub(String user, String password, List<Channel> channels) {
        this.user = user;
        this.password = password;
        for (Channel c : channels) this.channels.put(c.guid, c);
        this.guid = randomToken(4);
        for (String key : new String[]{"server", "database", "disks", "network", "automation"}) health.put(key, 1);
        health.put("cpu_load", 0.0);
        for (String key : new String[]{"disks_stat_main_days", "disks_stat_priv_days", "disks_stat_subs_days"}) health.put(key, 0.0);
    }

    public VideoServerStub(String user, String password, Channel... channels) {
        this(user, password, Arrays.asList(channels));
    }

    // ---- life cycle ----

    /** Makes the certificate, opens the HTTPS port and the video port on loopback; returns the HTTPS port. */
    public synchronized int start() throws IOException {
        if (ssl == null) makeCertificate();
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "video-server-stub"); t.setDaemon(true); return t; });
        video = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pool.execute(this::acceptVideo);
        startedAt = System.currentTimeMillis();
        listen(0);
        return port;
    }

    public synchronized int port() { return port; }

    /** The port answered by /settings/webserver/videoserver_port; it accepts TCP connections (the client probes it). */
    public synchronized int videoPort() { return video == null ? 0 : video.getLocalPort(); }

    /** Host for the app's server address setting: the loopback address. */
    public static String host() { return InetAddress.getLoopbackAddress().getHostAddress(); }

    public synchronized X509Certificate certificate() { return certificate; }

    /** Opens (once) the tunnel end: plain HTTP on loopback; returns its port. */
    public synchronized int startTunnelEnd() throws IOException {
        if (tunnelEnd == null) {
            tunnelEnd = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
            tunnelEnd.setExecutor(pool);
            tunnelEnd.createContext("/", this::handle);
            tunnelEnd.start();
        }
        return tunnelEnd.getAddress().getPort();
    }

    /** Logins (username, password) are checked by this instead of the account given at construction. */
    public synchronized void setLoginCheck(BiPredicate<String, String> check) { loginCheck = check; }

    public synchronized void stop() {
        if (tunnelEnd != null) { tunnelEnd.stop(0); tunnelEnd = null; }
        if (http != null) { http.stop(0); http = null; }
        try { if (video != null) video.close(); } catch (IOException ignored) { }
        video = null;
        if (pool != null) pool.shutdownNow();
        sessions.clear();
    }

    /** Offline: the HTTPS port closes (connections are refused); online again: it reopens on the same port. */
    public synchronized void setOnline(boolean online) throws IOException {
        if (!online && http != null) { http.stop(0); http = null; }
        else if (online && http == null) {
            if (pool == null || pool.isShutdown()) throw new IllegalStateException("not started");
            listen(port);
        }
    }

    public synchronized boolean isOnline() { return http != null; }

    private void listen(int wanted) throws IOException {
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wanted), 50);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        port = http.getAddress().getPort();
    }

    private void acceptVideo() {
        ServerSocket s = video;
        while (s != null && !s.isClosed()) {
            try {
                s.accept().close(); // the client only checks that it can connect
            } catch (IOException e) {
                return;
            }
        }
    }

    private void makeCertificate() throws IOException {
        Path dir = Files.createTempDirectory("video-server-stub");
        File store = dir.resolve("server.p12").toFile();
        char[] pass = randomToken(8).toCharArray();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        String loopback = host();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "EC", "-groupname", "secp256r1",
                "-validity", "30", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:" + loopback,
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(pass), "-keypass", new String(pass))
                .redirectErrorStream(true).start();
        try {
            byte[] out = p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + new String(out, StandardCharsets.UTF_8));
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) { ks.load(in, pass); }
            certificate = (X509Certificate) ks.getCertificate("server");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            store.delete();
            dir.toFile().delete();
        }
    }

    // ---- state that tests change ----

    public synchronized String guid() { return guid; }
    public synchronized void setGuid(String guid) { this.guid = guid; }
    public synchronized String name() { return name; }
    public synchronized void setName(String name) { this.name = name; }
    public synchronized void setVersion(String product, int major, int minor, int sdk, String servicePack, String grabberPack) {
        productName = product; versionMajor = major; versionMinor = minor; versionSdk = sdk; this.servicePack = servicePack; this.grabberPack = grabberPack;
    }

    public synchronized void addChannel(Channel c) { channels.put(c.guid, c); }
    public synchronized Channel channel(String guid) { return channels.get(guid); }
    public synchronized List<Channel> channels() { return new ArrayList<>(channels.values()); }
    /** The channel disappears from every list. */
    public synchronized boolean removeChannel(String guid) { return channels.remove(guid) != null; }
    /** A zombie is listed under "zombies" instead of "channels"/"remote_channels". */
    public synchronized void setZombie(String guid, boolean zombie) { need(guid).zombie = zombie; }

    public void setFlip(String guid, String flip) { need(guid).flip = check(FLIPS, flip); }
    public void setRotate(String guid, String rotate) { need(guid).rotate = check(ROTATES, rotate); }
    /** "auto" or "w:h" with two positive integers. */
    public void setAspectRatio(String guid, String ratio) {
        if (!ratio.equals("auto") && !ratio.matches("[1-9][0-9]*:[1-9][0-9]*")) throw new IllegalArgumentException(ratio);
        need(guid).aspectRatio = ratio;
    }

    public Boolean gpioHigh(String channelGuid, String gpioGuid) {
        Channel c = need(channelGuid);
        synchronized (c.gpioHigh) { return c.gpioHigh.get(gpioGuid); }
    }
    /** Changes an output on the server side (as another client would); polling clients see it. */
    public void setGpioHigh(String channelGuid, String gpioGuid, boolean high) {
        Channel c = need(channelGuid);
        synchronized (c.gpioHigh) {
            if (!c.gpioHigh.containsKey(gpioGuid)) throw new IllegalArgumentException(gpioGuid);
            c.gpioHigh.put(gpioGuid, high);
        }
    }

    /** Sets a figure of /health (server, database, disks, network, automation, cpu_load, disks_stat_*_days). */
    public synchronized void setHealth(String key, Number value) { health.put(key, value); }
    public synchronized void setHealthDenied(boolean denied) { healthDenied = denied; }

    public synchronized void setSessionTimeout(long ms) { sessionTimeoutMs = ms; }
    /** Every session ends now; the next request with an old sid gets "no session". */
    public synchronized void expireSessions() { sessions.clear(); }
    public synchronized int sessionCount() { dropExpired(); return sessions.size(); }

    /** Each reply waits this long first (to see requests overlap or queue). */
    public synchronized void setReplyDelay(long ms) { replyDelayMs = ms; }
    /** Paths received, in order of arrival. */
    public synchronized List<String> requestLog() { return new ArrayList<>(requestLog); }
    /** Most requests answered at the same time. */
    public synchronized int maxInFlight() { return maxInFlight; }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        long delay;
        synchronized (this) { requestLog.add(path); maxInFlight = Math.max(maxInFlight, ++inFlight); delay = replyDelayMs; }
        try {
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            if (delay > 0) Thread.sleep(delay);
            reply(ex, answer(path, params));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            synchronized (this) { inFlight--; }
            ex.close();
        }
    }

    /** Returns {status, body}. */
    private synchronized String[] answer(String path, Map<String, String> p) {
        if (path.equals("/login")) {
            boolean ok = loginCheck != null ? loginCheck.test(p.get("username"), p.get("password"))
                    : user.equals(p.get("username")) && password.equals(p.get("password"));
            if (!ok) return error("invalid username or password");
            String sid = randomToken(8);
            sessions.put(sid, System.currentTimeMillis() + sessionTimeoutMs);
            return ok(obj("success", 1, "sid", sid));
        }
        if (!touchSession(p.get("sid"))) return error("no session");
        switch (path) {
            case "/version":
                return ok(obj("success", 1, "product_name", productName, "major_version", versionMajor, "minor_version", versionMinor,
                        "sdk_version", versionSdk, "servicepack_level", servicePack, "grabberpack_level", grabberPack));
            case "/settings/name": return ok(obj("success", 1, "value", name));
            case "/settings/": return ok(obj("success", 1, "name", guid));
            case "/settings/webserver/videoserver_port": return ok(obj("success", 1, "value", videoPort()));
            case "/channels":
            case "/objects/": return ok(channelList());
            case "/health": return healthDenied ? error("access denied") : ok(healthReply());
            case "/gpio": return gpio(p);
            case "/archive/timeline": return timeline(p);
        }
        Matcher m = CHANNEL_SETTING.matcher(path);
        Channel c = m.matches() ? channels.get(URLDecoder.decode(m.group(1), StandardCharsets.UTF_8)) : null;
        if (c == null || c.zombie) return new String[]{"404", obj("success", 0, "error_code", "not found")};
        String value = m.group(2).equals("flip") ? c.flip : m.group(2).equals("rotate") ? c.rotate : c.aspectRatio;
        return ok(obj("success", 1, "value", value));
    }

    private String channelList() {
        StringBuilder local = new StringBuilder(), remote = new StringBuilder(), zombies = new StringBuilder();
        for (Channel c : channels.values()) {
            StringBuilder to = c.zombie ? zombies : c.remoteServerGuid != null ? remote : local;
            if (to.length() > 0) to.append(',');
            List<Object> kv = new ArrayList<>(Arrays.asList("guid", c.guid, "name", c.name, "rights", c.rights,
                    "have_mainstream", bit(c.mainStream), "have_substream", bit(c.subStream), "have_ptz", bit(c.ptz),
                    "have_voice_comm", bit(c.voice), "have_hardware_archive", bit(c.hardwareArchive), "codec", c.codec,
                    "aspect_ratio", c.aspectRatio, "flip", c.flip, "rotate", c.rotate));
            if (c.remoteServerGuid != null) kv.addAll(Arrays.asList("server_guid", c.remoteServerGuid, "server_name", c.remoteServerName));
            to.append(obj(kv.toArray()));
        }
        return "{\"success\":1,\"channels\":[" + local + "],\"remote_channels\":[" + remote + "],\"zombies\":[" + zombies + "]}";
    }

    private String healthReply() {
        int total = 0, online = 0;
        for (Channel c : channels.values()) if (!c.zombie) { total++; if (c.online) online++; }
        List<Object> kv = new ArrayList<>(Arrays.asList("success", 1));
        for (Map.Entry<String, Number> e : health.entrySet()) kv.addAll(Arrays.asList(e.getKey(), e.getValue()));
        kv.addAll(Arrays.asList("channels_total", total, "channels_online", online,
                "uptime", (System.currentTimeMillis() - startedAt) / 1000));
        return obj(kv.toArray());
    }

    /** List: channel=GUID[&server=GUID|p2p]. Command: command=set_output_high|set_output_low&gpio=ID&channel=... */
    private String[] gpio(Map<String, String> p) {
        Channel c = channels.get(String.valueOf(p.get("channel")));
        String server = p.get("server");
        // A remote channel is addressed with its own server's guid; a local one with this server's (or p2p).
        if (c == null || c.zombie || (c.remoteServerGuid != null && !c.remoteServerGuid.equals(server))) return error("channel not found");
        String command = p.get("command");
        synchronized (c.gpioHigh) {
            if (command == null) {
                StringBuilder list = new StringBuilder("[");
                for (Map.Entry<String, String[]> e : c.gpioNames.entrySet()) {
                    if (list.length() > 1) list.append(',');
                    list.append(obj("class", "GPIO Output", "enable", 1, "guid", e.getKey(), "name", e.getValue()[0],
                            "state", c.gpioHigh.get(e.getKey()) ? "high" : "low"));
                }
                return ok(list.append(']').toString());
            }
            String gpio = p.get("gpio");
            if (gpio == null || !c.gpioHigh.containsKey(gpio)) return error("gpio not found");
            if (!command.equals("set_output_high") && !command.equals("set_output_low")) return error("unknown command");
            c.gpioHigh.put(gpio, command.equals("set_output_high"));
            return ok(obj("success", 1));
        }
    }

    /** channel=GUID[&server=GUID]&day=yyyy-mm-dd: {"timeline":[{"begin":s,"end":s},...]}. */
    private String[] timeline(Map<String, String> p) {
        Channel c = channels.get(String.valueOf(p.get("channel")));
        if (c == null || c.zombie) return error("channel not found");
        StringBuilder spans = new StringBuilder();
        synchronized (c.recorded) {
            for (int[] span : c.recorded.getOrDefault(p.get("day"), List.of())) {
                if (spans.length() > 0) spans.append(',');
                spans.append(obj("begin", span[0], "end", span[1]));
            }
        }
        return ok("{\"success\":1,\"timeline\":[" + spans + "]}");
    }

    // ---- helpers ----

    private boolean touchSession(String sid) {
        dropExpired();
        if (sid == null || !sessions.containsKey(sid)) return false;
        sessions.put(sid, System.currentTimeMillis() + sessionTimeoutMs);
        return true;
    }

    private void dropExpired() {
        long now = System.currentTimeMillis();
        sessions.values().removeIf(expiry -> expiry <= now);
    }

    private Channel need(String guid) {
        Channel c;
        synchronized (this) { c = channels.get(guid); }
        if (c == null) throw new IllegalArgumentException("no channel " + guid);
        return c;
    }

    private static String check(List<String> allowed, String value) {
        if (!allowed.contains(value)) throw new IllegalArgumentException(value);
        return value;
    }

    /** Sends {status, body} as a JSON reply. */
    public static void reply(HttpExchange ex, String[] reply) throws IOException {
        byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** Form fields, from a query or a form body. */
    public static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public static String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String bit(boolean b) { return b ? "1" : "0"; }

    public static String[] ok(String body) { return new String[]{"200", body}; }

    public static String[] error(String code) { return ok(obj("success", 0, "error_code", code)); }

    /** JSON text put in as it is. */
    public static final class Raw {
        final String json;
        public Raw(String json) { this.json = json; }
        @Override public String toString() { return json; }
    }

    /** A JSON object from key, value pairs; values are strings, numbers, booleans or Raw. */
    public static String obj(Object... kv) {
        StringBuilder s = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) s.append(',');
            s.append(quote(String.valueOf(kv[i]))).append(':');
            Object v = kv[i + 1];
            s.append(v instanceof Number || v instanceof Boolean || v instanceof Raw ? String.valueOf(v) : quote(String.valueOf(v)));
        }
        return s.append('}').toString();
    }

    public static String quote(String v) {
        StringBuilder s = new StringBuilder("\"");
        for (char ch : v.toCharArray()) {
            if (ch == '"' || ch == '\\') s.append('\\').append(ch);
            else if (ch < 0x20) s.append(String.format("\\u%04x", (int) ch));
            else s.append(ch);
        }
        return s.append('"').toString();
    }
}
