package dssl.client.events;

/**
 * Frames an enumeration of a server's channels (Produced, Running, Processed, Finish).
 */
public class EnumerateChannels {
}
