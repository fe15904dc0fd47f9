/*
 * Handles the negative button of the low-storage warning shown before a backup download; it does
 * nothing, so no listing starts.
 */
package com.obratix.full.cloud.onedrive;

import android.content.DialogInterface;

class BackupCancelListener implements DialogInterface.OnClickListener {
	final BackupClickListener clickListener;
	
	BackupCancelListener(BackupClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public void onClick(DialogInterface dialog, int which) {
    }
	
}
