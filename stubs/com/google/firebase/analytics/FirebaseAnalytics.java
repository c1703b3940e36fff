/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics is not served).
 * Events are only written to the log; nothing is sent anywhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import timber.log.Timber;

public final class FirebaseAnalytics {

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String CONTENT_TYPE = "content_type";
    }

    private static FirebaseAnalytics instance;

    /**
     * The context is ignored here; the real getInstance builds its instance from it.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Timber.d("analytics event %s %s", name, params);
    }
}
