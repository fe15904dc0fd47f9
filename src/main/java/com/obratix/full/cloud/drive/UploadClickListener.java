/*
 * Starts a Drive upload when online. The upload button is disabled and re-enabled 3000 ms later
 * through a delayed task, so taps during that time do nothing. The upload runs as a
 * DriveUploadTask with the shared service, the folder id and the helper. Exceptions thrown while
 * starting it are logged; offline, an error dialog is shown.
 */
package com.obratix.full.cloud.drive;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.obratix.full.R;
import com.obratix.full.receiver.NetworkReceiver;

import unnamed.BackupUtils;

class UploadClickListener implements View.OnClickListener {
	final DriveActivity activity;
	UploadClickListener(DriveActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		if (NetworkReceiver.isOnline(activity)) {
			if (activity.uploadButton != null) {
				  activity.uploadButton.setEnabled(false);
				  (new Handler()).postDelayed(new ReenableUploadButtonTask(this), 3000);
			}
			BackupUtils.writeLog("drive upload start");
			try {
				(new DriveUploadTask(activity, DriveActivity.driveService, activity, activity.folderId, activity.helper)).execute();
			} catch (Exception e) {
				BackupUtils.logException(e);
		    	Log.e("BackupYourMobile", e.getMessage(), e);
			}
		} else {
			BackupUtils.showAlertDialogStrings(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.errorsNoNet));
		}
	}
}
