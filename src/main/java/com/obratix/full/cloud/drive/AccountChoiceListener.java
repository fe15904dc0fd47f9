/*
 * Handles a click in the account picker built by DriveBackup: it saves the chosen Google account
 * into the shared preferences and then moves straight on to the folder-choice step.
 */
package com.obratix.full.cloud.drive;

import android.app.Activity;
import android.content.DialogInterface;

import com.obratix.full.R;

import org.apache.commons.lang.StringUtils;

import unnamed.BackupUtils;

class AccountChoiceListener implements DialogInterface.OnClickListener {
    final DriveBackup driveBackup;
    final String[] names;

    AccountChoiceListener(DriveBackup driveBackup, String[] names) {
        this.driveBackup = driveBackup;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // An empty first entry is taken to mean that no usable account exists, so the error dialog
        // below is shown instead.
        if (StringUtils.isNotEmpty(this.names[0])) {
            // After saving, DriveActivity's result handler is called directly with
            // REQUEST_CHOOSE_FOLDER and RESULT_OK. This requires the activity to be a
            // DriveActivity.
            BackupUtils.setDriveAccount(this.driveBackup.prefs, this.names[i]);
            ((DriveActivity) this.driveBackup.activity).onActivityResult(DriveActivity.REQUEST_CHOOSE_FOLDER, Activity.RESULT_OK, null);
            return;
        }
        BackupUtils.showAlertDialogStrings(this.driveBackup.activity, this.driveBackup.activity.getResources().getString(R.string.error), this.driveBackup.activity.getResources().getString(R.string.driveNoAccountName));
    }
}
