/*
 * Handles taps on the download button. With no network it shows an error. With low free storage it
 * asks first, and only the continue button starts the folder listing. Otherwise it locks the
 * button for three seconds and starts a ListFoldersTask with the activity's client and manager.
 */
package com.obratix.full.cloud.dropbox;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;

import com.obratix.full.R;
import com.obratix.full.gui.Constans;
import com.obratix.full.receiver.NetworkReceiver;

import unnamed.BackupUtils;

class DownloadClickListener implements View.OnClickListener {
    final DropboxActivity activity;
    DownloadClickListener(DropboxActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if (NetworkReceiver.isOnline(activity)) {

            // The confirm path through DownloadConfirmListener starts the task without the button
            // lock below.
            if ((BackupUtils.getAvailableStorageBytes(activity) < Constans.LOW_SPACE_SIZE_WARNING)) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                builder.setTitle(activity.getResources().getString(R.string.warning));
                builder.setMessage(activity.getResources().getString(R.string.warnFreeSpace));
                builder.setPositiveButton(activity.getResources().getString(R.string.continueAnyway), new DownloadConfirmListener(this));
                builder.setNegativeButton(activity.getResources().getString(R.string.cancel),
                        new DownloadCancelDialogListener(this));
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                // A disabled button takes no clicks. DownloadEnableDelay runs 3000 ms later and
                // re-enables it on the UI thread, so repeated taps in that window start no extra
                // listing tasks.
                if (activity.downloadButton != null) {
                    activity.downloadButton.setEnabled(false);
                    new Handler().postDelayed(new DownloadEnableDelay(this), 3000);
                }
                new ListFoldersTask(activity, activity.dbxClient, activity.manager).execute();
            }
        }
        else BackupUtils.showAlertDialogStrings(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.errorsNoNet));
    }

}
