/*
 * Drives the restore-browsing progress dialog from keys in each message's data bundle, checked in
 * order, so only the first match acts. "total" shows the dialog unless it is already showing.
 * "max" closes it, stores the loaded items and the sync helper on the application object, and
 * opens the restore view in OneDrive browse mode. "error" only closes it.
 */
package com.obratix.full.cloud.onedrive;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obratix.full.gui.BYMApplication;
import com.obratix.full.gui.RestoreView;

class OneDriveProgressHandler extends Handler {
	final OneDriveActivity activity;

	OneDriveProgressHandler(OneDriveActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void handleMessage(Message msg) {
        
        if (msg.getData().containsKey("total")) {
        	if (activity.progressDialog == null || ! activity.progressDialog.isShowing()) {
        		activity.showDialog(OneDriveActivity.DIALOG_PROGRESS);
        	}
        	
        } else if (msg.getData().containsKey("max")) {
        	//done loading backups.  Close dialog and open the browser view.
        	activity.dismissDialog(OneDriveActivity.DIALOG_PROGRESS);
        	
        	BYMApplication.getMyContext().setOnedriveFiles(activity.items);
        	BYMApplication.getMyContext().setOnedriveUtils(activity.syncHelper);
        	Intent intent = new Intent(activity, RestoreView.class);
        	intent.putExtra("onedrive_browse", true);
        	activity.startActivity(intent);
        	
        } else if (msg.getData().containsKey("error")) {
        	activity.dismissDialog(OneDriveActivity.DIALOG_PROGRESS);
        }
    }
}
