/*
 * Activity result contract whose input is a GoogleSignInClient and whose output is the sign-in
 * Task. It launches the client's own sign-in intent and passes the returned intent to GoogleSignIn
 * to read the account.
 */
package dssl.client.common.contracts;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;

/**
 * Opens the Google account picker of the client; the result is the picked account, or a failed
 * task when the user cancelled.
 */
public class SignInWithGoogle extends ActivityResultContract<GoogleSignInClient, Task<GoogleSignInAccount>> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, GoogleSignInClient client) {
        return client.getSignInIntent();
    }

    @Override
    public Task<GoogleSignInAccount> parseResult(int resultCode, @Nullable Intent intent) {
        // resultCode is not read; success or failure is carried by the Task alone.
        return GoogleSignIn.getSignedInAccountFromIntent(intent);
    }
}
