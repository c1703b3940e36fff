/*
 * Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms:play-services-auth is not
 * served). The account comes only from the result intent the host's account picker hands back;
 * no account is ever made up here.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_REQUEST_EMAIL = "request_email";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "id_token";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * A failed task when the picker returned no account (cancelled, or no result).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(@Nullable Intent data) {
        String email = data != null ? data.getStringExtra(EXTRA_EMAIL) : null;
        if (email == null) {
            // The real call fails with an ApiException carrying a status; here a plain Exception,
            // so casting it would throw.
            return Task.forException(new Exception("sign in cancelled"));
        }
        return Task.forResult(new GoogleSignInAccount(email, data.getStringExtra(EXTRA_ID_TOKEN)));
    }
}
