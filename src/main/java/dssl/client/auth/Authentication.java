package dssl.client.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sign-in to the cloud account; it keeps its state in the app's preferences and sends the
 * user's locale.
 */
public class Authentication {

    private final Context context;
    private final SharedPreferences sharedPreferences;
    private final String locale;

    public Authentication(Context context, SharedPreferences sharedPreferences, String locale) {
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        this.locale = locale;
    }
}
