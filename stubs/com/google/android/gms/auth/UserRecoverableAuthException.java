// Stand-in for Google Play services' UserRecoverableAuthException: an auth failure the user can settle through the
// screen its intent opens (GoogleAccountCredential wraps it in UserRecoverableAuthIOException).
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
