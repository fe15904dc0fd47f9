/*
 * Counts the "backup_" files in the Dropbox root in the background. When there is at least one, it
 * stores the count and safety level in the activity's preferences and asks the activity to
 * download recent backups.
 */
package com.obratix.full.cloud.dropbox;

import android.content.SharedPreferences;

import unnamed.BackupUtils;

class DropboxBackupCounter
        implements
        Runnable {
    final DropboxActivity activity;

    DropboxBackupCounter(DropboxActivity newActivity) {
        activity = newActivity;
    }

    @Override
    public void run() {
        if (activity.manager != null) {
            int count = activity.manager.countBackups();

            if (count > 0) {
                SharedPreferences preferences =
                    BackupUtils.getActivityPreferences(activity);
                BackupUtils.setPreferenceInt(preferences,
                    "dropbox_backups_no", count);
                BackupUtils.saveSafetyLevel(count, activity);

                activity.downloadRecentBackups();
            }
        }
    }
}
