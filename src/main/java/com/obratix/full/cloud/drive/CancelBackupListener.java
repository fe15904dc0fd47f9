/*
 * Negative button of the low-space warning before browsing; clicking it starts nothing, so no
 * browse begins.
 */
package com.obratix.full.cloud.drive;

import android.content.DialogInterface;

class CancelBackupListener implements DialogInterface.OnClickListener {
	final BackupSpaceClickListener parent;
	CancelBackupListener(BackupSpaceClickListener parent) {
		this.parent = parent;
	}
	
	public void onClick(DialogInterface dialog, int which) {
     //do nothing
    }
}
