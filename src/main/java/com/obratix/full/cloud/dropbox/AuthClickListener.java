/*
 * Handles taps on the link button. With no network it shows an error dialog. If the activity is
 * already linked it logs out; otherwise it starts the Dropbox OAuth2 flow with the manager's app
 * key, and the activity's onResume picks up the returned token.
 */
package com.obratix.full.cloud.dropbox;

import android.view.View;

import com.obratix.full.R;
import com.obratix.full.receiver.NetworkReceiver;
import com.dropbox.core.android.Auth;

import unnamed.BackupUtils;

class AuthClickListener implements View.OnClickListener {
    final DropboxActivity activity;
    AuthClickListener(DropboxActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if (NetworkReceiver.isOnline(activity)) {
            // The linked flag is set only by the activity's updateLinkState, so it follows what
            // the screen shows.
            if (activity.linked) {
                activity.unlink();
            }
            else {
                String apiKey = activity.manager.getAppKey();
                Auth.startOAuth2Authentication(activity, apiKey);
            }
        }
        else BackupUtils.showAlertDialogStrings(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.errorsNoNet));
    }
}
