package com.obratix.full.advanced;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Process choice of installing BusyBox.
 * 
 */
class BusyBoxInstallListener implements DialogInterface.OnClickListener {

	final AdvancedPrefsActivity activity;

	BusyBoxInstallListener(AdvancedPrefsActivity activity) {
		this.activity = activity;
	}

	/**
	 * Opens the store page of BusyBox; the root box stays unchecked until the user checks it again.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=stericson.busybox")));
	}

}
