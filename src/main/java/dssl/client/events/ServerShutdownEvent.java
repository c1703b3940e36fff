package dssl.client.events;

/**
 * A server is shutting down: its session and requests are dropped.
 */
public class ServerShutdownEvent {
}
