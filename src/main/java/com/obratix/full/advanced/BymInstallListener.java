package com.obratix.full.advanced;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Process choice of installing the content provider app.
 * 
 */
class BymInstallListener implements DialogInterface.OnClickListener {

	final BymCpListener owner;

	BymInstallListener(BymCpListener owner) {
		this.owner = owner;
	}

	/**
	 * Opens the store page of the content provider app; the box stays unchecked until the user
	 * checks it again after the install.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obratix.full.contentprovider")));
	}

}
