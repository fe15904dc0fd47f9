/*
 * Handles taps on the upload button. With no network it shows an error. Otherwise it logs the
 * start, disables the button for 3000 ms and starts a DropboxUploadTask with the activity's client
 * and manager. Unlike browse and download, this path has no low-storage check.
 */
package com.obratix.full.cloud.dropbox;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.obratix.full.R;
import com.obratix.full.receiver.NetworkReceiver;

import unnamed.BackupUtils;

class UploadClickListener implements View.OnClickListener {
    final DropboxActivity activity;
    UploadClickListener(DropboxActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if (NetworkReceiver.isOnline(activity)) {
            BackupUtils.writeLog("dropbox upload start");
            if (activity.uploadButton != null) {
                activity.uploadButton.setEnabled(false);
                new Handler().postDelayed(new UploadEnableDelay(this), 3000);
            }
            // A failure while creating or starting the task is logged and printed but not shown to
            // the user. The button still comes back after the delay.
            try{
                new DropboxUploadTask(activity, activity.dbxClient, activity.manager).execute();
            }catch ( Exception ex) {
                BackupUtils.logException(ex);
                Log.e("BackupYourMobile", ex.getMessage(), ex);
            }
        }
        else BackupUtils.showAlertDialogStrings(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.errorsNoNet));
    }
}
