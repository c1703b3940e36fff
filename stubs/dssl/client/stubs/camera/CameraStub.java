/*
 * Stand-in for a Wi-Fi camera as the app reaches it: a small HTTP server on 127.0.0.1 (port chosen
 * at its start) answering GET /description.xml with its device description (as a camera found by
 * discovery, or on its own hotspot, describes itself) and POST /wifi (form fields ssid, password,
 * security: the home network the camera is to join), which it keeps. As a UPnP device does, it
 * answers an SSDP M-SEARCH with a reply whose LOCATION is its description's URL: one UDP responder
 * on 127.0.0.1 answers for every running camera; the discovery's search address setting points at
 * searchAddress(). The hotspot camera address setting points at address(). Uses the JDK.
 */
package dssl.client.stubs.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CameraStub {
    /** The description URLs of the running cameras, in their start order. */
    private static final List<String> locations = new CopyOnWriteArrayList<>();
    private static DatagramSocket responder;
    private final String name, model, vendor, mac;
    private final Map<String, String> wifi = new HashMap<>();
    private HttpServer http;

    public CameraStub(String name, String model, String vendor, String mac) {
        this.name = name;
        this.model = model;
        this.vendor = vendor;
        this.mac = mac;
    }

    public synchronized int start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10);
        http.createContext("/", this::handle);
        http.start();
        locations.add(location());
        return port();
    }

    /** host:port of the UDP responder answering M-SEARCH for every running camera (started once). */
    public static synchronized String searchAddress() throws IOException {
        if (responder == null) {
            responder = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            Thread thread = new Thread(CameraStub::respond, "CameraStub-SSDP");
            thread.setDaemon(true);
            thread.start();
        }
        return InetAddress.getLoopbackAddress().getHostAddress() + ":" + responder.getLocalPort();
    }

    private static void respond() {
        byte[] buffer = new byte[2048];
        try {
            while (true) {
                DatagramPacket search = new DatagramPacket(buffer, buffer.length);
                responder.receive(search);
                // Every M-SEARCH gets answers here, whatever its ST or MX header, unlike a UPnP
                // device, which replies only when ST is ssdp:all, upnp:rootdevice or one of its
                // own types, and first waits a random time of up to MX seconds.
                if (!new String(search.getData(), 0, search.getLength(), StandardCharsets.UTF_8).startsWith("M-SEARCH")) continue;
                for (String location : locations) {
                    // The USN here carries the location's hash code, where a UPnP device puts the
                    // uuid of its UDN. Only upnp:rootdevice is named, where a device answering
                    // ssdp:all sends one reply per type.
                    byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + location
                            + "\r\nST: upnp:rootdevice\r\nUSN: uuid:" + location.hashCode() + "::upnp:rootdevice\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                    responder.send(new DatagramPacket(reply, reply.length, search.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // The socket is gone: no more answers.
        }
    }

    public synchronized int port() { return http.getAddress().getPort(); }

    /** host:port, the value of the hotspot camera address setting. */
    public synchronized String address() { return InetAddress.getLoopbackAddress().getHostAddress() + ":" + port(); }

    private String location() { return "http://" + address() + "/description.xml"; }

    public synchronized void stop() { if (http != null) { locations.remove(location()); http.stop(0); http = null; } }

    /** The form the camera was sent at /wifi; empty until then. */
    public synchronized Map<String, String> wifi() { return new HashMap<>(wifi); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int status = 200;
            String reply;
            if (path.equals("/description.xml") && ex.getRequestMethod().equals("GET")) {
                reply = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                        + "<device><deviceType>urn:schemas-upnp-org:device:Basic:1</deviceType><friendlyName>" + name + "</friendlyName>"
                        + "<manufacturer>" + vendor + "</manufacturer><modelName>" + name + "</modelName><modelNumber>" + model + "</modelNumber>"
                        + "<presentationURL>http://" + address() + "/</presentationURL><mac>" + mac + "</mac></device></root>";
            } else if (path.equals("/wifi") && ex.getRequestMethod().equals("POST")) {
                synchronized (this) {
                    for (String pair : body.split("&")) {
                        String[] kv = pair.split("=", 2);
                        if (kv.length == 2) wifi.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                    }
                }
                reply = "OK";
            } else {
                status = 404;
                reply = "not found";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
        } finally {
            ex.close();
        }
    }
}
