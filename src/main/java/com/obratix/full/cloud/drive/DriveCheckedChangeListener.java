/*
 * Saves the auto-upload checkbox state to preferences and acts on it at once when it is turned on.
 * In backup mode, the activity's extras are passed on to the file results screen. Otherwise, a
 * sync is flagged as needed and the sync service starts if online. Turning the box off only stores
 * the setting.
 */
package com.obratix.full.cloud.drive;

import android.content.Intent;
import android.widget.CompoundButton;

import com.obratix.full.gui.FileResultsView;
import com.obratix.full.receiver.NetworkReceiver;
import com.obratix.full.service.BackupSyncService;

import unnamed.BackupUtils;

class DriveCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final DriveActivity activity;
	DriveCheckedChangeListener(DriveActivity activity) {
		this.activity = activity;
	}
	
	public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
    		// Preferences are reloaded on each change instead of relying on the field having been
    		// set earlier.
    		activity.prefs = BackupUtils.getActivityPreferences(activity);
    		BackupUtils.setDriveAutoUpload(activity.prefs, isChecked);
    		if (isChecked && activity.backupMode) {
    			Intent startIntent = new Intent(activity,FileResultsView.class);
    			startIntent.putExtras(activity.extras);
    			activity.startActivity(startIntent);
    		} else if (isChecked) {
    			// The flag is stored even when offline; only starting the service depends on the
    			// network.
    			BackupUtils.setBackupSyncNeeded(activity.prefs,true);
    			if (NetworkReceiver.isOnline(activity)) {
    	    		Intent intent = new Intent(activity, BackupSyncService.class);
    	    		activity.startService(intent);
    	    	}
    		}
    	
    }
}
