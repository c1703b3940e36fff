package dssl.client.events;

/**
 * A server's channel list was updated.
 */
public class UpdateChannelsEvent {
}
