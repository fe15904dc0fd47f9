/*
 * Starts a OneDrive backup download when the download button is clicked. Offline, it shows a
 * no-network error. Online, with free storage below the warning threshold, it asks the user first
 * and leaves the choice to the continue and cancel listeners. Otherwise it runs the listing task
 * directly, and that task then starts the download task.
 */
package com.obratix.full.cloud.onedrive;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;

import com.obratix.full.R;
import com.obratix.full.gui.Constans;
import com.obratix.full.receiver.NetworkReceiver;

import unnamed.BackupUtils;

class BackupClickListener implements View.OnClickListener {
	final OneDriveActivity activity;
	
	BackupClickListener(OneDriveActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		if (NetworkReceiver.isOnline(activity)) {
			if (BackupUtils.getAvailableStorageBytes(activity) < Constans.LOW_SPACE_SIZE_WARNING) {
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle(activity.getResources().getString(R.string.warning));
				alert.setMessage(activity.getResources().getString(R.string.warnFreeSpace));
				alert.setPositiveButton(activity.getResources().getString(R.string.continueAnyway),
					new BackupContinueListener(this));
				alert.setNegativeButton(activity.getResources().getString(R.string.cancel),
					new BackupCancelListener(this));
				alert.create().show();
				
			} else {
				// Disable the download button for three seconds
				if (activity.downloadButton != null) {
					activity.downloadButton.setEnabled(false);
					Handler handler = new Handler();
					// The delay runnable re-enables the button after 3000 ms, so taps within that
					// time cannot start another listing.
					handler.postDelayed(new BackupButtonDelayRunnable(this), 3000L);
				}
				
				new OneDriveListTask(activity, activity.syncHelper).execute();
			}
		} else {
			BackupUtils.showAlertDialogStrings(activity, 
	        		activity.getResources().getString(R.string.error),
        			activity.getResources().getString(R.string.errorsNoNet));
		}
	}
}
