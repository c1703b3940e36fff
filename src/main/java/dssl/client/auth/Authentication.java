/*
 * Keeps cloud sign-in settings in the given SharedPreferences: the cloud address as a string, and
 * the authentication method as its enum constant's name. Every read goes to the preferences, so a
 * value written elsewhere under the same key is seen at once.
 */
package dssl.client.auth;

import android.content.Context;
import android.content.SharedPreferences;

import dssl.client.restful.Cloud;

/**
 * Sign-in to the cloud account; it keeps its state in the app's preferences and sends the
 * user's locale.
 */
public class Authentication {

    /**
     * The cloud's address, a URL such as https://host:port.
     */
    public static final String PREFERENCE_KEY_CLOUD_ADDRESS = "preference_key_cloud_address";
    private static final String PREFERENCE_KEY_METHOD = "preference_key_cloud_authentication_method";

    private final Context context;
    private final SharedPreferences sharedPreferences;
    private final String locale;

    public Authentication(Context context, SharedPreferences sharedPreferences, String locale) {
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        this.locale = locale;
    }

    /**
     * "" while not set.
     */
    public String getCloudAddress() {
        return sharedPreferences.getString(PREFERENCE_KEY_CLOUD_ADDRESS, "");
    }

    public Cloud.AuthenticationMethod getMethod() {
        // An absent value means NONE. A stored name that matches no constant makes valueOf throw
        // IllegalArgumentException, so renaming a constant breaks values already stored.
        return Cloud.AuthenticationMethod.valueOf(sharedPreferences.getString(PREFERENCE_KEY_METHOD, Cloud.AuthenticationMethod.NONE.name()));
    }

    public void setMethod(Cloud.AuthenticationMethod method) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getMethod call right after returns the new value.
        sharedPreferences.edit().putString(PREFERENCE_KEY_METHOD, method.name()).apply();
    }
}
