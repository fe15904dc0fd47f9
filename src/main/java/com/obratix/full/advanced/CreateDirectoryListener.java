/*
 * Opens the create-directory dialog when the picker's create-new button is pressed.
 */
package com.obratix.full.advanced;

import android.content.DialogInterface;

class CreateDirectoryListener implements DialogInterface.OnClickListener {

	final DirectoryPicker picker;

	CreateDirectoryListener(DirectoryPicker picker) {
		this.picker = picker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// buildCreateDialog only creates the dialog, so show() is needed here.
		this.picker.buildCreateDialog().show();

	}

}
