/*
 * Handles the restore button. Offline, it shows a no-network error. Online, it starts browsing the
 * OneDrive backups; if free storage is below the warning threshold, it asks first, and the
 * continue listener starts browsing only when the user accepts.
 */
package com.obratix.full.cloud.onedrive;

import android.app.AlertDialog;
import android.view.View;

import com.obratix.full.R;
import com.obratix.full.gui.Constans;
import com.obratix.full.receiver.NetworkReceiver;

import unnamed.BackupUtils;

class RestoreClickListener implements View.OnClickListener {
	final OneDriveActivity activity;
	
	RestoreClickListener(OneDriveActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		if (NetworkReceiver.isOnline(activity)) {
			//warn if free space is low
			if (BackupUtils.getAvailableStorageBytes(activity) < Constans.LOW_SPACE_SIZE_WARNING) {
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle(activity.getResources().getString(R.string.warning));
				alert.setMessage(activity.getResources().getString(R.string.warnFreeSpace));
				alert.setPositiveButton(activity.getResources().getString(R.string.continueAnyway),
					new RestoreContinueListener(this));
				alert.setNegativeButton(activity.getResources().getString(R.string.cancel),
					new RestoreCancelListener(this));
				// show returns at once. The user's choice is handled by the continue or cancel
				// listener, not by this method.
				alert.create().show();
				
			} else {
				activity.startBrowse();
			}
		} else {
			BackupUtils.showAlertDialogStrings(activity, 
	        		activity.getResources().getString(R.string.error),
        			activity.getResources().getString(R.string.errorsNoNet));
		}
	}
}
