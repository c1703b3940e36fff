/*
 * Extends the base post-login step with an immediate channel listing.
 */
package dssl.client.restful;

/**
 * A video server reached directly by its address (a "registrator"). It takes its GUID from
 * /settings/ after each login, and its channels are listed right after, on the same queue, so they
 * are stored under the GUID just received.
 */
public class Registrator extends Server {

    @Override
    public void updateServerId() {
        // The base step runs first, so the GUID is in place before updateChannelsInternal() lists
        // the channels.
        super.updateServerId();
        updateChannelsInternal();
    }
}
