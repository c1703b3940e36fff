/*
 * Stand-in for the Wi-Fi provisioning device library behind AirlinkManager (a native library that
 * broadcasts a network's SSID, password and auth mode over the air for a camera to join it; it
 * cannot run here). It sends nothing anywhere: it keeps what it was given and whether its
 * broadcast is running; the last one made is at last().
 */
package dssl.client.camera.setup;

public class AirlinkManager {
    private static volatile AirlinkManager last;

    private volatile boolean initialized;
    private volatile boolean running;
    private volatile String ssid;
    private volatile String password;
    private volatile byte auth;

    public AirlinkManager() {
        last = this;
    }

    public static AirlinkManager last() {
        return last;
    }

    public void initAirlink() {
        initialized = true;
    }

    public void startAirlink(String ssid, String password, byte auth) {
        this.ssid = ssid;
        this.password = password;
        this.auth = auth;
        running = initialized;
    }

    /** Safe to call when nothing runs. */
    public void stopAirlink() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public byte getAuth() {
        return auth;
    }
}
