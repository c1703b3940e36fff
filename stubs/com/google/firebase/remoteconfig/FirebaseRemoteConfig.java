/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config is not served).
 * Nothing is fetched from any service: every value is one the app gives through setDefaults (or a
 * test through the same call). A key with no value reads as false, "" or 0, as the real client does.
 */
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setDefaults(Map<String, Object> defaults) {
        values.putAll(defaults);
    }

    public synchronized boolean getBoolean(String key) {
        Object value = values.get(key);
        // Only "true", in any case, counts here; the real client also reads 1, yes, on and similar
        // values as true.
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public synchronized String getString(String key) {
        Object value = values.get(key);
        return value != null ? value.toString() : "";
    }

    public synchronized long getLong(String key) {
        Object value = values.get(key);
        return value != null ? Long.parseLong(value.toString()) : 0L;
    }
}
