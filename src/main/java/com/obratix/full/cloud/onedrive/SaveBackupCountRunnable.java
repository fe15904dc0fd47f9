/*
 * Asks the sync helper how many OneDrive backups exist. If there is at least one, it saves the
 * count under onedrive_backups_no, updates the safety level from it and starts downloading files;
 * a null helper or a zero count does nothing.
 */
package com.obratix.full.cloud.onedrive;

import unnamed.BackupUtils;

class SaveBackupCountRunnable implements Runnable {
	final OneDriveActivity activity;
	
	SaveBackupCountRunnable(OneDriveActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		if (activity.syncHelper != null) {
			int backupCount = activity.syncHelper.countBackups();
			if (backupCount > 0) {
				BackupUtils.setPreferenceInt(BackupUtils.getActivityPreferences(activity),
						"onedrive_backups_no", backupCount);
				BackupUtils.saveSafetyLevel(backupCount, activity);
				activity.downloadFiles();
			}
		}
	}
}
