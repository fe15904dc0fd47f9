package com.obratix.full.cloud.onedrive;

import android.content.DialogInterface;

/**
 * Cancel choice from the restore warning; the dialog closes with nothing started.
 */
class RestoreCancelListener implements DialogInterface.OnClickListener {
	final RestoreClickListener clickListener;
	
	RestoreCancelListener(RestoreClickListener clicker) {
		clickListener = clicker;
	}
	
	public void onClick(DialogInterface dialog, int which) {
    }
}
