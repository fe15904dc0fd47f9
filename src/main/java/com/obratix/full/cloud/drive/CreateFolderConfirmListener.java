/*
 * Handles the OK button of the new-folder name dialog. An empty name does nothing. Any other name
 * starts a CreateFolderTask on a new thread, so the Drive call stays off the UI thread.
 */
package com.obratix.full.cloud.drive;

import android.content.DialogInterface;

import org.apache.commons.lang.StringUtils;

class CreateFolderConfirmListener implements DialogInterface.OnClickListener {
	
	final FolderPickerDialog picker;
	
	CreateFolderConfirmListener(FolderPickerDialog picker) {
		this.picker = picker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		String newDir = picker.nameInput.getText().toString();
		if (StringUtils.isNotEmpty(newDir)) {
			Thread worker = new Thread(new CreateFolderTask(this));
			worker.start();
		}
	}

}
