package dssl.client.events;

/**
 * A server's version was read (or cleared).
 */
public class ChangeServerVersionEvent {
}
