/*
 * Handles the negative button of the low-storage warning shown before restore browsing; it does
 * nothing, so browsing does not start.
 */
package com.obratix.full.cloud.onedrive;

import android.content.DialogInterface;

class RestoreCancelListener implements DialogInterface.OnClickListener {
	final RestoreClickListener clickListener;
	
	RestoreCancelListener(RestoreClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public void onClick(DialogInterface dialog, int which) {
    }
}
