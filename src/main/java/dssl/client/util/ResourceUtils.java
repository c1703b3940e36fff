package dssl.client.util;

import androidx.core.content.ContextCompat;

import dssl.client.TrassirApp;

/**
 * Resource look-ups that need no activity.
 */
public class ResourceUtils {

    public static int safeGetColor(int colorId) {
        return ContextCompat.getColor(TrassirApp.getInstance(), colorId);
    }
}
