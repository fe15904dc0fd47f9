/*
 * Positive button of the low-space warning before browsing; it starts the browse through the
 * owning listener's activity despite little free space.
 */
package com.obratix.full.cloud.drive;

import android.content.DialogInterface;

class ContinueBackupListener implements DialogInterface.OnClickListener {
	final BackupSpaceClickListener parent;
	ContinueBackupListener(BackupSpaceClickListener parent) {
		this.parent = parent;
	}
	
	public void onClick(DialogInterface dialog, int which) {
    	parent.activity.startBrowse();
    }

}
