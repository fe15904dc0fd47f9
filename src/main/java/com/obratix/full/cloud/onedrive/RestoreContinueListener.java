/*
 * Starts restore browsing after the user accepts the low-storage warning, the same call the click
 * listener makes when there is enough space.
 */
package com.obratix.full.cloud.onedrive;

import android.content.DialogInterface;

class RestoreContinueListener implements DialogInterface.OnClickListener {
	final RestoreClickListener clickListener;
	
	RestoreContinueListener(RestoreClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public void onClick(DialogInterface dialog, int which) {
        clickListener.activity.startBrowse();
    }
}
