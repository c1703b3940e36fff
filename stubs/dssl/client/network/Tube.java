/*
 * Stand-in for the native tube (the cloud's P2P/relay tunnel library, which cannot run here).
 * A device is "tunnelled" to an endpoint registered with addDevice (address and ports are settings
 * handed in by the caller, e.g. a test or the start command pointing at the local replacement
 * server), or, for a device not registered, to the "host:port" its hub names (the cloud's reply
 * about the device gives it; only a loopback host is taken). connectToDevice then reports two acceptors on that endpoint, as the native tube reports
 * its local acceptors, and the CloudCamera logs in through it. No traffic is sent anywhere.
 */
package dssl.client.network;

import dssl.client.eventbus.Subscribe;
import dssl.client.events.SessionAvailableEvent;
import dssl.client.restful.Server;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class Tube {

    private static final class Endpoint {
        final String address;
        final int sdkPort;
        final int videoPort;

        Endpoint(String address, int sdkPort, int videoPort) {
            this.address = address;
            this.sdkPort = sdkPort;
            this.videoPort = videoPort;
        }
    }

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final AtomicInteger nextAcceptorId = new AtomicInteger(1);

    @Inject
    public Tube() {
    }

    /**
     * Registers where the tunnel of the device with this GUID ends.
     */
    public synchronized void addDevice(String deviceGuid, String address, int sdkPort, int videoPort) {
        endpoints.put(deviceGuid, new Endpoint(address, sdkPort, videoPort));
    }

    public boolean readyForConnecting() {
        return true;
    }

    public void connectToDevice(Server server) {
        Endpoint endpoint;
        synchronized (this) {
            endpoint = endpoints.get(server.id);
        }
        if (endpoint == null) {
            endpoint = hubEndpoint(server.hub);
        }
        server.getEventSubscription().send(new SessionAvailableEvent(server), Subscribe.Tags.Running);
        if (endpoint == null) {
            server.last_error = "Device is not reachable through the tube.";
            server.setAvailabilty(Server.AvailabilityState.TUBE_ACCEPTOR_STOPPED);
            server.getEventSubscription().send(new SessionAvailableEvent(server), Subscribe.Tags.Failed);
            return;
        }
        server.acceptorId = nextAcceptorId.getAndIncrement();
        server.setTubeConnectionType(Server.TubeConnectionType.LOCAL);
        server.setAvailabilty(Server.AvailabilityState.TUBE_ACCEPTOR_LOCAL);
        // Two acceptors, one for the SDK port and one for the video port.
        server.onConnected(endpoint.address, endpoint.sdkPort, endpoint.videoPort);
        server.onConnected(endpoint.address, endpoint.sdkPort, endpoint.videoPort);
    }

    /**
     * null unless the hub is "host:port" with a loopback host.
     */
    private static Endpoint hubEndpoint(String hub) {
        int colon = hub != null ? hub.lastIndexOf(':') : -1;
        try {
            if (colon > 0 && InetAddress.getByName(hub.substring(0, colon)).isLoopbackAddress()) {
                int port = Integer.parseInt(hub.substring(colon + 1));
                return new Endpoint(hub.substring(0, colon), port, port);
            }
        } catch (Exception e) {
            // not an endpoint
        }
        return null;
    }

    public void disconnectFromDevice(Server server) {
        server.resetConnection();
    }
}
