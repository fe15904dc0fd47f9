package com.obratix.full.cloud.onedrive;

import unnamed.AuthCallback;
import unnamed.AuthError;
import unnamed.AuthSession;
import unnamed.AuthStatus;
import unnamed.CloudClient;

class AuthListener implements AuthCallback {


    final OneDriveStorage storage;

    @Override
    public void onAuthComplete(AuthStatus authstatus, AuthSession authsession, Object obj)
    {
        // The connection is only created on CONNECTED. Any other status leaves it null, and the
        // storage keeps no-opping.
        if(authstatus == AuthStatus.CONNECTED)
       storage.connection = new CloudClient(authsession);
            return;
    }

    // Authentication errors are ignored.
    @Override
    public void onAuthError(AuthError autherror, Object obj)
    {
    }

    AuthListener(OneDriveStorage onedrivestorage )
    {
        storage = onedrivestorage;
    }
}
