package com.obratix.full.advanced;

import android.content.DialogInterface;

/**
 * Process cancellation of choosing of root access grant.
 * 
 */
class RootCancelListener implements DialogInterface.OnClickListener {

	final RootAccessListener owner;

	RootCancelListener(RootAccessListener owner) {
		this.owner = owner;
	}

	/**
	 * The checkbox stays checked on cancel and root_access is left unchanged.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
