/*
 * Lists remote backup, app and app-data files into the activity's fields while the backup dialog
 * is shown. It signals DriveMessageHandler through the activity's taskHandler before and after.
 */
package com.obratix.full.cloud.drive;

import unnamed.BackupUtils;

class DriveSyncRunnable implements Runnable {
	final DriveActivity activity;
	
	DriveSyncRunnable(DriveActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		try {
			// "total" makes the handler show the backup dialog before the listing starts.
			BackupUtils.sendIntProgress(activity.taskHandler, "total", 0);
			activity.backupFiles = activity.listBackupFiles();
			activity.appFiles = activity.listAppFiles();
			activity.appDataFiles = activity.listAppDataFiles();
		} finally {
			// In finally, so the dialog is dismissed even when a listing call throws.
			BackupUtils.sendIntProgress(activity.taskHandler, "max", 0);
		}
	}

}
