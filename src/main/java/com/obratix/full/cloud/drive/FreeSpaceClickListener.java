/*
 * Handles a click that starts downloading backups from Drive. A network connection is required
 * first, then free local storage is compared with a warning threshold. With enough space it calls
 * the activity's startDownload directly; with little space a warning dialog offers to continue,
 * through a listener that calls the same method, or to cancel. Offline, it shows an error dialog.
 */
package com.obratix.full.cloud.drive;

import android.app.AlertDialog;
import android.view.View;

import com.obratix.full.R;
import com.obratix.full.gui.Constans;
import com.obratix.full.receiver.NetworkReceiver;

import unnamed.BackupUtils;

class FreeSpaceClickListener implements View.OnClickListener {
	final DriveActivity activity;
	FreeSpaceClickListener(DriveActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		if (NetworkReceiver.isOnline(activity)) {
			// warn when less than 5 MB are free
			if (BackupUtils.getAvailableStorageBytes(activity) < Constans.LOW_SPACE_SIZE_WARNING) {
				AlertDialog.Builder diagBuilder = new AlertDialog.Builder(activity);
				diagBuilder.setTitle(activity.getResources().getString(R.string.warning));
				diagBuilder.setMessage(activity.getResources().getString(R.string.warnFreeSpace));
				// Both button listeners receive this listener and reach the activity through its
				// field.
				diagBuilder.setPositiveButton(activity.getResources().getString(R.string.continueAnyway), new ContinueAnywayListener(this));
				diagBuilder.setNegativeButton(activity.getResources().getString(R.string.cancel), new CancelAnywayListener(this));
				diagBuilder.create().show();
			
			} else {
				activity.startDownload();
			}
		} else {
			BackupUtils.showAlertDialogStrings(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.errorsNoNet));
		}
	}
}
