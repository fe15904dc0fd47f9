/*
 * Reacts to progress messages for loading the Drive backup list, telling them apart by the key in
 * the message bundle. A "total" message shows the restore dialog; "max" closes it, hands the
 * loaded files and the shared Drive service to the application object, and opens the restore
 * screen in browse mode; "error" only closes the dialog.
 */
package com.obratix.full.cloud.drive;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obratix.full.gui.BYMApplication;
import com.obratix.full.gui.RestoreView;

class BrowseProgressHandler extends Handler {
	final DriveActivity activity;
	BrowseProgressHandler(DriveActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void handleMessage(Message msg) {
            if (msg.getData().containsKey("total")) {
            	// Checking isShowing keeps a repeated "total" message from opening a second
            	// dialog.
            	if (activity.restoreDialog == null || !activity.restoreDialog.isShowing()) {
            		activity.showDialog(DriveActivity.DIALOG_RESTORE);
            	}
            } else if (msg.getData().containsKey("max")) {
            	activity.dismissDialog(DriveActivity.DIALOG_RESTORE);
            	BYMApplication.getMyContext().setDriveFiles(activity.backupFiles);
            	BYMApplication.getMyContext().setDriveService(DriveActivity.driveService);
            	Intent startIntent = new Intent(activity,RestoreView.class);
            	startIntent.putExtra("drive_browse", true);
            	activity.startActivity(startIntent);
            } else if (msg.getData().containsKey("error")) {
            	activity.dismissDialog(DriveActivity.DIALOG_RESTORE);
            }
    }

}
