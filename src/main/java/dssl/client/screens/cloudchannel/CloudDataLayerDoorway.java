/*
 * Looks up a string resource by id through the application singleton, so data-layer code needs no
 * Activity or view context.
 */
package dssl.client.screens.cloudchannel;

import dssl.client.TrassirApp;

/**
 * What the cloud channel screens' data side takes from the app: its texts.
 */
public class CloudDataLayerDoorway {

    public String getContextString(int stringId) {
        return TrassirApp.getInstance().getString(stringId);
    }
}
