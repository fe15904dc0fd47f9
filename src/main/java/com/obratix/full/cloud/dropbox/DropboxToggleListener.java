/*
 * Reacts to the Dropbox auto-upload switch, always saving the new state to the activity's
 * preferences first. Turning it on in backup mode moves on to FileResultsView with the activity's
 * extras. Turning it on outside backup mode marks a sync as needed and starts BackupSyncService at
 * once only when online; turning it off just saves the setting.
 */
package com.obratix.full.cloud.dropbox;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.obratix.full.gui.FileResultsView;
import com.obratix.full.receiver.NetworkReceiver;
import com.obratix.full.service.BackupSyncService;

import unnamed.BackupUtils;

class DropboxToggleListener
        implements
        CompoundButton.OnCheckedChangeListener {

    final DropboxActivity activity;

    DropboxToggleListener(DropboxActivity newActivity) {
        activity = newActivity;
    }

    @Override
    public void onCheckedChanged(
        CompoundButton buttonView, boolean isChecked) {
        SharedPreferences preferences = BackupUtils.getActivityPreferences(activity);
        BackupUtils.setDropboxAutoUpload(preferences, isChecked);
        if (isChecked && activity.backupMode) {
            Intent intent = new Intent(activity, FileResultsView.class);
            intent.putExtras(activity.extras);
            activity.startActivity(intent);
        } else if (isChecked) {
            BackupUtils.setBackupSyncNeeded(preferences, true);
            if (NetworkReceiver.isOnline(activity)) {
                Intent intent = new Intent(activity, BackupSyncService.class);
                activity.startService(intent);
            }
        }
    }
}
