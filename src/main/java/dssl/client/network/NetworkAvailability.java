/*
 * Answers whether the device is online from the active network alone; a missing connectivity
 * service counts as offline.
 */
package dssl.client.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a connected network. No context means no network.
 */
public class NetworkAvailability {

    public static boolean isAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only a network that is connected now counts; one that is still connecting gives false.
        return info != null && info.isConnected();
    }
}
