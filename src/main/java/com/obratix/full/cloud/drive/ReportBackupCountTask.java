/*
 * Counts the backups through the Drive helper. When there is at least one, it stores the count,
 * saves a safety level derived from it and downloads the latest backups. With no helper or zero
 * backups, nothing changes.
 */
package com.obratix.full.cloud.drive;

import android.content.SharedPreferences;

import unnamed.BackupUtils;

class ReportBackupCountTask implements Runnable {
	final DriveActivity activity;
	ReportBackupCountTask(DriveActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		if (activity.helper != null) {
		   int count = activity.helper.countBackups();
		   if (count > 0) {
			   SharedPreferences prefs = BackupUtils.getActivityPreferences(activity);
			   BackupUtils.setPreferenceInt(prefs, "google_drives_backups_no", count);
			   BackupUtils.saveSafetyLevel(count, activity);
			   activity.downloadLatestBackups();
		   }
		}	
	}
}
