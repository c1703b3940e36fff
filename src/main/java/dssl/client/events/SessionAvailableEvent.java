/*
 * Event for a server's session change. It copies the availability once, at construction, so
 * listeners see the state of that moment rather than a later one.
 */
package dssl.client.events;

import dssl.client.network.Response;
import dssl.client.restful.Server;

/**
 * A change in a server's session; carries the server and its availability when the event was made.
 */
public class SessionAvailableEvent {

    public final Server server;
    public final Server.AvailabilityState serverAvailabilityState;

    public SessionAvailableEvent(Server server) {
        this.server = server;
        // A null server gives a null availability rather than an error.
        this.serverAvailabilityState = server != null ? server.getAvailability() : null;
    }

    public SessionAvailableEvent(Response response) {
        this(response.server);
    }
}
