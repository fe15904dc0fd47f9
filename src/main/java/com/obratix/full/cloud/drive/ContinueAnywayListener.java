package com.obratix.full.cloud.drive;

import android.content.DialogInterface;

/**
 * Starts the download despite the low-storage warning.
 */
class ContinueAnywayListener implements DialogInterface.OnClickListener {
	final FreeSpaceClickListener parent;
	ContinueAnywayListener(FreeSpaceClickListener par) {
		parent = par;
	}
	
	public void onClick(DialogInterface dialog, int which) {
    	parent.activity.startDownload();
    }

}
