/*
 * Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms:play-services-auth is
 * not served): it makes the intent of the account picker, which the host runs; it signs nobody in.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * There is no signOut or silentSignIn here, which the real client offers.
 */
public class GoogleSignInClient {

    final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * The account picker: an activity of the host that handles GoogleSignIn.ACTION_SIGN_IN and
     * returns the picked account in its result (GoogleSignIn.EXTRA_EMAIL, EXTRA_ID_TOKEN).
     */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.email);
    }
}
