/*
 * The SSDP camera discovery: an M-SEARCH sent over UDP to the search address (the setting
 * PREFERENCE_KEY_SEARCH_ADDRESS, host:port; by default the SSDP multicast group and port,
 * R.string.ssdp_search_address); the LOCATION of each answer that comes within the search's MX
 * seconds is fetched and parsed as a Camera; a camera whose description does not answer or does
 * not parse is not found.
 */
package dssl.client.services;

import android.content.Context;

import androidx.preference.PreferenceManager;

import org.simpleframework.xml.core.Persister;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.restful.Camera;

public class SsdpCameraDiscovery {
    public static final String PREFERENCE_KEY_SEARCH_ADDRESS = "preference_key_ssdp_search_address";
    /** Seconds the devices may wait before answering, and so the time the answers are collected. */
    private static final int MX = 1;

    @Inject
    public SsdpCameraDiscovery() {
    }

    /**
     * Blocks; call it off the main thread.
     */
    public List<Camera> search() {
        Context context = TrassirApp.getInstance();
        String address = PreferenceManager.getDefaultSharedPreferences(context).getString(PREFERENCE_KEY_SEARCH_ADDRESS, context.getString(R.string.ssdp_search_address));
        int colon = address.lastIndexOf(':');
        Set<String> locations = new LinkedHashSet<>();
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] search = ("M-SEARCH * HTTP/1.1\r\nHOST: " + address + "\r\nMAN: \"ssdp:discover\"\r\nMX: " + MX + "\r\nST: ssdp:all\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(search, search.length, InetAddress.getByName(address.substring(0, colon)), Integer.parseInt(address.substring(colon + 1))));
            long end = System.currentTimeMillis() + MX * 1000L;
            byte[] buffer = new byte[2048];
            for (long left = MX * 1000L; left > 0; left = end - System.currentTimeMillis()) {
                socket.setSoTimeout((int) left);
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                socket.receive(answer);
                for (String line : new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8).split("\r\n")) {
                    if (line.regionMatches(true, 0, "LOCATION:", 0, 9)) {
                        locations.add(line.substring(9).trim());
                    }
                }
            }
        } catch (IOException e) {
            // The MX time is over (or the search could not be sent): the answers so far count.
        }
        List<Camera> cameras = new ArrayList<>();
        for (String location : locations) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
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
