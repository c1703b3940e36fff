package dssl.client.util;

import android.content.res.Resources;

import dssl.client.R;
import dssl.client.restful.Server;

/**
 * Texts for the UI.
 */
public class UiUtils {

    /**
     * The connection's state in words; a failure shows the error the server returned.
     */
    public static String getLocalizedConnectionState(Server server, Resources resources) {
        if (server.isOnline()) {
            return resources.getString(R.string.availability_state_available);
        }
        if (server.isDisabledConnection()) {
            return resources.getString(R.string.availability_state_disabled);
        }
        if (server.last_error != null) {
            return resources.getString(R.string.availability_state_error, server.last_error);
        }
        if (server.isActiveConnectingNow()) {
            return resources.getString(R.string.availability_state_cloud_connecting);
        }
        return resources.getString(R.string.availability_state_not_available);
    }
}
