package dssl.client.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import dssl.client.MainActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Small helpers: ids for servers, the clipboard, sharing text, dp to pixels.
 */
public class Utils {

    private static final AtomicInteger localIds = new AtomicInteger(0);

    /**
     * A number unique within this process, from 1 up.
     */
    public static int generateLocalId() {
        return localIds.incrementAndGet();
    }

    /**
     * The key a server's connection is known by: its local id with its address.
     */
    public static String createConnectionKey(int localId, String address) {
        return localId + "@" + address;
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) MainActivity.context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        }
    }

    /**
     * Offers the text to other apps through the system's share chooser.
     */
    public static void engageShareIntent(String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity.context.startActivity(chooser);
    }

    public static float pixelSizeFromDp(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
