/*
 * Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms:play-services-auth is
 * not served): the Google account a user picked. Only GoogleSignIn makes one, from the result the
 * host hands back.
 */
package com.google.android.gms.auth.api.signin;

import androidx.annotation.Nullable;

public class GoogleSignInAccount {

    /**
     * Real accounts also carry an id, names and a photo; here only these two.
     */
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    /**
     * The token a server checks the account with; null when the result carries none.
     */
    @Nullable
    public String getIdToken() {
        return idToken;
    }
}
