/*
 * Reacts to download-flow messages by the keys in their bundle. "total" shows the restore spinner
 * unless it is already showing. "max" dismisses the spinner and starts a DriveDownloadTask with
 * the activity's backup, app and app data lists. "error" only dismisses the spinner.
 */
package com.obratix.full.cloud.drive;

import android.os.Handler;
import android.os.Message;

class ProgressMessageHandler extends Handler {
	
	final DriveActivity activity;

	ProgressMessageHandler(DriveActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.getData().containsKey("total")) {
			if (activity.restoreDialog==null || !activity.restoreDialog.isShowing())
				activity.showDialog(DriveActivity.DIALOG_RESTORE);
			// Because of this early return, a message that carries "total" is never checked for
			// "max" or "error".
			return;
		}
		if (msg.getData().containsKey("max")) {
			activity.dismissDialog(DriveActivity.DIALOG_RESTORE);
			
			// start downloadTask
			DriveDownloadTask task = new DriveDownloadTask(activity, activity.driveService, activity, activity.backupFiles, activity.appFiles, activity.appDataFiles, null);
	    	task.execute();
		} else if (msg.getData().containsKey("error")) {
			activity.dismissDialog(DriveActivity.DIALOG_RESTORE);
		}
		
	}

}
