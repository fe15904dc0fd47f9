/*
 * Stores the new state of the OneDrive auto-upload switch in the activity's preferences. Switching
 * it on in backup mode opens the file results screen with the activity's extras. Switching it on
 * outside backup mode marks a backup sync as needed, and starts the sync service at once only when
 * online.
 */
package com.obratix.full.cloud.onedrive;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.obratix.full.gui.FileResultsView;
import com.obratix.full.receiver.NetworkReceiver;
import com.obratix.full.service.BackupSyncService;

import unnamed.BackupUtils;

class AutoBackupToggleListener implements CompoundButton.OnCheckedChangeListener {
	final OneDriveActivity activity;
	
	AutoBackupToggleListener(OneDriveActivity activity) {
		this.activity = activity;
	}
	
	public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
		SharedPreferences prefs = BackupUtils.getActivityPreferences(activity);
		
		// The setting is written before any branch, so switching off is saved too, even though
		// nothing else happens then.
		BackupUtils.setOneDriveAutoUpload(prefs, isChecked);
		
		if (isChecked && activity.backupMode) {
			Intent intent = new Intent(activity, FileResultsView.class);
			intent.putExtras(activity.extras);
			activity.startActivity(intent);
			
		} else if (isChecked) {
			BackupUtils.setBackupSyncNeeded(prefs, true);
			if (NetworkReceiver.isOnline(activity)) {
				Intent intent = new Intent(activity, BackupSyncService.class);
				activity.startService(intent);
			}
			
		}
		
		//otherwise, do nothing
	}
}
