// Stand-in for Google Play services' GooglePlayServicesAvailabilityException, which GoogleAccountCredential catches
// around getToken; the sign-in stand-in never throws it.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    public GooglePlayServicesAvailabilityException(String message, Intent intent) {
        super(message, intent);
    }
}
