/*
 * Finishes Drive setup on the UI thread once the backup folder is known. It switches the controls
 * to the linked state and rebuilds the credential, Drive service and helper from the stored
 * account. It then turns auto-upload on and starts counting backups. A one-time information dialog
 * is guarded by a preference flag, and finally a sync is flagged and the sync service starts when
 * online.
 */
package com.obratix.full.cloud.drive;

import android.content.Intent;

import com.obratix.full.R;
import com.obratix.full.receiver.NetworkReceiver;
import com.obratix.full.service.BackupSyncService;

import unnamed.BackupUtils;

class OnDriveSetupComplete implements Runnable {
	final SetupDriveTask parent;
	OnDriveSetupComplete(SetupDriveTask parent) {
		this.parent = parent;
	}
	
	public void run() {
		parent.activity.authButton.setEnabled(false);
        parent.activity.uploadButton.setEnabled(true);
        parent.activity.downloadButton.setEnabled(true);
        parent.activity.browseButton.setEnabled(true);
        parent.activity.autoUploadCheck.setEnabled(true);
        parent.activity.dirChooseButton.setEnabled(true);
        // Preferences may not be loaded yet, and the account read below depends on them.
        if (parent.activity.prefs == null) {
        	parent.activity.prefs = BackupUtils.getActivityPreferences(parent.activity);
        }
        parent.activity.accountName = BackupUtils.getDriveAccount(parent.activity.prefs);
        parent.activity.credential.setSelectedAccountName(parent.activity.accountName);
        // The service is a static field, so the tasks in this package use the rebuilt one from
        // here on.
        DriveActivity.driveService = parent.activity.buildDriveService(parent.activity.credential);
        parent.activity.helper = new DriveBackup(parent.activity);
          if (parent.activity.autoUploadCheck != null) {
        	  parent.activity.autoUploadCheck.setChecked(true);
        	  BackupUtils.setBackupSyncNeeded(parent.activity.prefs,true);
        	  parent.activity.startBackupCount();
          }
      	// The flag is stored before the dialog shows, so the information appears only the first
      	// time setup completes.
      	if (!BackupUtils.isPreferenceTrue(parent.activity.prefs, "driveConfiguredInfo")) {
      			BackupUtils.setPreferenceBoolean(parent.activity.prefs, "driveConfiguredInfo", true);
      			BackupUtils.showAlertDialogStrings(parent.activity, parent.activity.getResources().getString(R.string.information), parent.activity.getResources().getString(R.string.driveAfterSetupInfo));
      	}
      	BackupUtils.setBackupSyncNeeded(parent.activity.prefs,true);	
        if (NetworkReceiver.isOnline(parent.activity)) {
		    Intent intent = new Intent(parent.activity, BackupSyncService.class);
		    parent.activity.startService(intent);
	    }
	}
}
