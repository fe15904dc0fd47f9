/*
 * Handles taps on the browse button. With no network it shows an error. With less free storage
 * than the low-space threshold it asks first, and only the continue button goes on to load the
 * file list. Otherwise the activity starts the list load at once.
 */
package com.obratix.full.cloud.dropbox;

import android.app.AlertDialog;
import android.view.View;

import com.obratix.full.R;
import com.obratix.full.gui.Constans;
import com.obratix.full.receiver.NetworkReceiver;

import unnamed.BackupUtils;

class BrowseClickListener implements View.OnClickListener {
    final DropboxActivity activity;
    BrowseClickListener(DropboxActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if (NetworkReceiver.isOnline(activity)) {
            // Both dialog listeners get this listener rather than the activity, and the confirm
            // path reaches the activity through its field later.
            if (BackupUtils.getAvailableStorageBytes(activity) < Constans.LOW_SPACE_SIZE_WARNING) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                builder.setTitle(activity.getResources().getString(R.string.warning));
                builder.setMessage(activity.getResources().getString(R.string.warnFreeSpace));
                builder.setPositiveButton(activity.getResources().getString(R.string.continueAnyway), new BrowseConfirmListener(this));
                builder.setNegativeButton(activity.getResources().getString(R.string.cancel),
                        new BrowseCancelListener(this));
                AlertDialog alert = builder.create();
                alert.show();
            }
            else activity.startFileListLoad();
        }
        else BackupUtils.showAlertDialogStrings(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.errorsNoNet));
    }
}
