/*
 * Turns progress messages from the sync thread into showing or hiding the activity's backup
 * dialog. A "total" key shows the dialog, while "max" or "error" dismisses it.
 */
package com.obratix.full.cloud.drive;

import android.os.Handler;
import android.os.Message;

class DriveMessageHandler extends Handler {
	final DriveActivity activity;
	
	DriveMessageHandler(DriveActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.getData().containsKey("total")) {
			// Opens the dialog only when it is missing or hidden, so repeated "total" messages do
			// not stack dialogs.
			if (activity.backupDialog == null
					|| !activity.backupDialog.isShowing()) {
				activity.showDialog(DriveActivity.DIALOG_BACKUP);
			}
		} else if (msg.getData().containsKey("max")) {
			activity.dismissDialog(DriveActivity.DIALOG_BACKUP);
		} else if (msg.getData().containsKey("error")) {
			activity.dismissDialog(DriveActivity.DIALOG_BACKUP);
		}
	}

}
