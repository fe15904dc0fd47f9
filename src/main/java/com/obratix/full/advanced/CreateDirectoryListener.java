package com.obratix.full.advanced;

import android.content.DialogInterface;

class CreateDirectoryListener implements DialogInterface.OnClickListener {

	final DirectoryPicker dialog;

	CreateDirectoryListener(DirectoryPicker dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Opens the name dialog; the select dialog is closed by the button click.
		this.dialog.buildCreateDialog().show();

	}

}
