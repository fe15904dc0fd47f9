/*
 * Handles a tap on a picker entry: a directory is loaded and the list reopened, and any other
 * entry is reported to DirectoryListeners.
 */
package com.obratix.full.advanced;

import android.content.DialogInterface;

import java.io.File;

class DirectoryItemListener implements DialogInterface.OnClickListener {

	final DirectoryPicker picker;

	DirectoryItemListener(DirectoryPicker picker) {
		this.picker = picker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String fileChosen = this.picker.items[which];
		File chosenFile = this.picker.resolveFile(fileChosen);
		if (chosenFile.isDirectory()) {
			// loadDirectory rebuilds items for the new folder, so the old dialog is closed and
			// show() builds a new one listing it.
			this.picker.loadDirectory(chosenFile);
			dialog.cancel();
			dialog.dismiss();
			this.picker.show();
		} else {
			this.picker.notifyDirectoryChosen(chosenFile);
		}

	}

}
