/*
 * Stand-in for the SSDP camera discovery (a multicast M-SEARCH on the LAN; tests and runs here
 * send no multicast). The search is replaced: the cameras that answer are those whose HTTP ports
 * on the loopback address the setting PREFERENCE_KEY_CAMERA_PORTS lists (comma-separated, e.g. a
 * CameraStub's port). As the real discovery does with each answer's location, it fetches each
 * camera's description XML (from 127.0.0.1 only) and parses it as a Camera; a camera that does
 * not answer or whose description does not parse is not found.
 */
package dssl.client.services;

import androidx.preference.PreferenceManager;

import org.simpleframework.xml.core.Persister;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import dssl.client.TrassirApp;
import dssl.client.restful.Camera;

public class SsdpCameraDiscovery {
    public static final String PREFERENCE_KEY_CAMERA_PORTS = "preference_key_ssdp_stand_in_camera_ports";
    public static final String DESCRIPTION_PATH = "/description.xml";

    @Inject
    public SsdpCameraDiscovery() {
    }

    /**
     * Blocks; call it off the main thread.
     */
    public List<Camera> search() {
        List<Camera> cameras = new ArrayList<>();
        String ports = PreferenceManager.getDefaultSharedPreferences(TrassirApp.getInstance()).getString(PREFERENCE_KEY_CAMERA_PORTS, "");
        for (String port : ports.split(",")) {
            if (port.trim().isEmpty()) {
                continue;
            }
            try {
                URL location = new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), Integer.parseInt(port.trim()), DESCRIPTION_PATH);
                HttpURLConnection connection = (HttpURLConnection) location.openConnection();
                connection.setConnectTimeout(2000);
                connection.setReadTimeout(2000);
                try (InputStream in = connection.getInputStream()) {
                    cameras.add(new Persister().read(Camera.class, in));
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                // No answer: not found.
            }
        }
        return cameras;
    }
}
