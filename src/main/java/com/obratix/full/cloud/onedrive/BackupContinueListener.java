/*
 * Continues a backup download after the user accepts the low-storage warning. It starts the same
 * listing task the click listener runs when there is enough space.
 */
package com.obratix.full.cloud.onedrive;

import android.content.DialogInterface;

class BackupContinueListener implements DialogInterface.OnClickListener {
	final BackupClickListener clickListener;
	
	BackupContinueListener(BackupClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public void onClick(DialogInterface dialog, int which) {
        new OneDriveListTask(clickListener.activity, clickListener.activity.syncHelper).execute();
    }
}
