/*
 * Positive button of the low-space warning before a download; it starts the download through the
 * owning listener's activity despite little free space.
 */
package com.obratix.full.cloud.drive;

import android.content.DialogInterface;

class ContinueAnywayListener implements DialogInterface.OnClickListener {
	final FreeSpaceClickListener parent;
	ContinueAnywayListener(FreeSpaceClickListener parent) {
		this.parent = parent;
	}
	
	public void onClick(DialogInterface dialog, int which) {
    	parent.activity.startDownload();
    }

}
