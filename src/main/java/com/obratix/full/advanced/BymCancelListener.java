package com.obratix.full.advanced;

import android.content.DialogInterface;

/**
 * Process choice of not installing the content provider app.
 * 
 */
class BymCancelListener implements DialogInterface.OnClickListener {

	final BymCpListener owner;

	BymCancelListener(BymCpListener owner) {
		this.owner = owner;
	}

	/**
	 * Dismissal only; the box was already unchecked before the dialog opened.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
