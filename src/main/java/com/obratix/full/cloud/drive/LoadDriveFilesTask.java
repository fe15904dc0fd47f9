/*
 * Loads the backup file list in the background and surrounds the work with "total" and "max"
 * progress messages to the activity's task handler. Because "max" is sent in finally, it still
 * arrives after a failure, once the error dialog has been requested.
 */
package com.obratix.full.cloud.drive;

import com.obratix.full.R;

import unnamed.BackupUtils;

class LoadDriveFilesTask implements Runnable {
	final DriveActivity activity;
	LoadDriveFilesTask(DriveActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		try {
			BackupUtils.sendIntProgress(activity.taskHandler, "total", 0);
	   	    activity.backupFiles = activity.listBackupFiles();
		} catch (Throwable t) {
			BackupUtils.logThrowable(t);
			BackupUtils.showAlertDialogResource(activity, R.string.error, R.string.networkError);
		} finally {
			BackupUtils.sendIntProgress(activity.taskHandler, "max", 0);
		}
	            	
	}
}
