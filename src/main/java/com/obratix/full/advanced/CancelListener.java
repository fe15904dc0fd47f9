/*
 * Negative-button handler for the install dialog in checkBusyBox; onClick does nothing, so the
 * dialog just closes and rootBox stays unchecked.
 */
package com.obratix.full.advanced;

import android.content.DialogInterface;

/**
 * Cancel dialog listener.
 * 
 */
class CancelListener implements DialogInterface.OnClickListener {

	final AdvancedPrefsActivity activity;

	CancelListener(AdvancedPrefsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
