package com.obratix.full.cloud.onedrive;

import unnamed.BackupUtils;

/**
 * Background loader; it sends total to show the dialog, loads the list sorted newest first, then
 * sends max to close it.
 */
class LoadBackupListRunnable implements Runnable {
	final OneDriveActivity activity;
	
	LoadBackupListRunnable(OneDriveActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		BackupUtils.sendIntProgress(activity.progressHandler, "total", 0);
		
		activity.items = activity.syncHelper.listBackupFiles();
		activity.syncHelper.sortNewestFirst(activity.items);
		
		//max is just a token thing to signal that we are done loading
		BackupUtils.sendIntProgress(activity.progressHandler, "max", 0);
	}
}
