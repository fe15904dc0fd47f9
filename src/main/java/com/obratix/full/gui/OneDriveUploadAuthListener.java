package com.obratix.full.gui;

import com.obratix.full.cloud.onedrive.OneDriveStorage;

import unnamed.AuthError;
import unnamed.AuthListener;
import unnamed.AuthSession;
import unnamed.AuthStatus;
import unnamed.BackupUtils;
import unnamed.CloudClient;

/**
 * OneDrive authentication listener. Only a CONNECTED status creates the client and storage helper.
 * Every other status and every error only writes a log entry.
 */
class OneDriveUploadAuthListener implements AuthListener {
    final FileResultsView resultsView;

    OneDriveUploadAuthListener(FileResultsView resultsView) {
        this.resultsView = resultsView;
    }

    @Override
    public void onAuthError(AuthError error, Object userState) {
        BackupUtils.writeLog("onedrive auth failed");
    }

    @Override
    public void onAuthComplete(AuthStatus status, AuthSession session, Object userState) {
        if (status == AuthStatus.CONNECTED) {
            BackupUtils.writeLog("onedrive auth succeded");
            this.resultsView.client = new CloudClient(session);
            // The storage helper is built after the client, because it takes the new client as an
            // argument.
            this.resultsView.onedriveUtils = new OneDriveStorage(this.resultsView, this.resultsView.mAuthClient, this.resultsView.client);
            return;
        }
        BackupUtils.writeLog("onedrive auth failed");
    }
}
