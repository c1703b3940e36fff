package dssl.client.events;

/**
 * A server's name changed.
 */
public class ChangeServerNameEvent {
}
