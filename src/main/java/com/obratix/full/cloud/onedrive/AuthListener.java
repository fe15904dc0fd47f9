/*
 * Receives the result of sign-in and, only when the status is CONNECTED, builds a CloudClient from
 * the session and stores it in the storage's connection field. Errors and other statuses change
 * nothing.
 */
package com.obratix.full.cloud.onedrive;

import unnamed.AuthCallback;
import unnamed.AuthError;
import unnamed.AuthSession;
import unnamed.AuthStatus;
import unnamed.CloudClient;

class AuthListener implements AuthCallback {


    final OneDriveStorage storage;

    @Override
    public void onAuthComplete(AuthStatus status, AuthSession session, Object userState)
    {
        if(status == AuthStatus.CONNECTED)
       storage.connection = new CloudClient(session);
            return;
    }

    // Authentication errors are ignored.
    @Override
    public void onAuthError(AuthError error, Object userState)
    {
    }

    AuthListener(OneDriveStorage storage )
    {
        this.storage = storage;
    }
}
