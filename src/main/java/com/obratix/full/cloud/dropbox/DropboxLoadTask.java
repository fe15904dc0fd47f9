/*
 * Loads the whole Dropbox root listing for the restore view in the background. It sends a "total"
 * progress message to open the dialog, then lists and sorts all entries into activity.backupFiles.
 * It always sends "max" in finally, so the handler closes the dialog and opens RestoreView even
 * after an error alert.
 */
package com.obratix.full.cloud.dropbox;

import com.obratix.full.R;

import unnamed.BackupUtils;

class DropboxLoadTask
        implements
        Runnable {
    final DropboxActivity activity;

    DropboxLoadTask(DropboxActivity newActivity) {
        activity = newActivity;
    }

    @Override
    public void run() {
        BackupUtils.sendIntProgress(activity.updateHandler,
            "total", 0);
        try {
            activity.backupFiles = activity.manager.listAllEntries();
            activity.manager.sortBackups(activity.backupFiles);
        } catch (Throwable e) {
            BackupUtils.logThrowable(e);
            BackupUtils.showAlertDialogResource(activity,
                R.string.error, R.string.networkError);
        } finally {
            BackupUtils.sendIntProgress(activity.updateHandler,
                "max", 0);
        }
    }
}
