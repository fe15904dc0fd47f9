/*
 * Starts a OneDrive upload when the upload button is clicked, or shows a no-network error when
 * offline. Online, it disables the button for 3000 ms, so repeated taps within that time cannot
 * start another upload; the delay runnable re-enables it. It then runs the upload task.
 */
package com.obratix.full.cloud.onedrive;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.obratix.full.R;
import com.obratix.full.receiver.NetworkReceiver;

import unnamed.BackupUtils;

class UploadClickListener implements View.OnClickListener {
	final OneDriveActivity activity;
	
	UploadClickListener(OneDriveActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		if(NetworkReceiver.isOnline(activity)){
			BackupUtils.writeLog("onedrive upload start");
			if (activity.uploadButton != null) {
				activity.uploadButton.setEnabled(false);
				Handler handler = new Handler();
				handler.postDelayed(new UploadButtonDelayRunnable(this), 3000L);
			}
			
			// A failure to create or start the task is only logged, not shown to the user; the
			// button is still re-enabled after the delay.
			try {
				new OneDriveUploadTask(activity, activity.syncHelper).execute();
			} catch (Exception ex) {
				BackupUtils.logException(ex);
				Log.e("BackupYourMobile", ex.getMessage(), ex);
			}
		}else{
			BackupUtils.showAlertDialogStrings(activity, 
	        		activity.getResources().getString(R.string.error),
        			activity.getResources().getString(R.string.errorsNoNet));
		}
	}
}
