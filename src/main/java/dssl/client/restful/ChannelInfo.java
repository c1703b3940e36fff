/*
 * Holds the two strings shown for a channel, both final and set only at construction.
 */
package dssl.client.restful;

/**
 * Title and subtitle shown for a channel.
 */
public class ChannelInfo {
    public final String name;
    public final String device;

    public ChannelInfo(String name, String device) {
        this.name = name;
        this.device = device;
    }
}
