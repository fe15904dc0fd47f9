/*
 * Handles the "create new" button of the chooser. Each click builds a fresh name-entry dialog from
 * the picker and shows it.
 */
package com.obratix.full.cloud.drive;

import android.app.Dialog;
import android.content.DialogInterface;

class ShowCreateFolderListener implements DialogInterface.OnClickListener {

	final FolderPickerDialog picker;
	
	ShowCreateFolderListener(FolderPickerDialog picker ) {
		this.picker = picker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Dialog newFolderDialog = picker.createNewFolderDialog();
		newFolderDialog.show();
	}

}
