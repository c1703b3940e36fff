/*
 * Carries only the server reference, so listeners read the port result live from the server
 * itself.
 */
package dssl.client.events;

import dssl.client.restful.Server;

/**
 * The check of a server's video port started or ended; server.videoport_connected has the result.
 */
public class VideoPortAvailableEvent {

    public final Server server;

    public VideoPortAvailableEvent(Server server) {
        this.server = server;
    }
}
