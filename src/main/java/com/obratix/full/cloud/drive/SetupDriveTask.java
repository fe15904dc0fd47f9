/*
 * Finds or creates the Drive backup folder in the background, sending "total" and "max" progress
 * messages to the activity's handler around the work. A folder id that is not empty is saved and
 * completion is run on the UI thread.
 */
package com.obratix.full.cloud.drive;

import org.apache.commons.lang.StringUtils;

import unnamed.BackupUtils;

class SetupDriveTask implements Runnable {
	final DriveActivity activity;
	SetupDriveTask(DriveActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		 	BackupUtils.sendIntProgress(activity.handler, "total", 1);
        	activity.folderId = activity.findFolderId("Backup Your Mobile");
        	if (StringUtils.isEmpty(activity.folderId)) {
        		activity.folderId = activity.createFolder("Backup Your Mobile", null);
        	}
        	// A result equal to REQUEST_AUTHORIZATION is neither stored as a folder id nor treated
        	// as completed setup.
        	if (StringUtils.isNotEmpty(activity.folderId) && !"REQUEST_AUTHORIZATION".equals(activity.folderId)) {
        		BackupUtils.setDriveFolderId(activity.prefs, activity.folderId);
        		activity.runOnUiThread(new OnDriveSetupComplete(this));
        	}
        	// "max" is sent whether or not a folder id was found.
        	BackupUtils.sendIntProgress(activity.handler, "max", 0);
	
	}
}
