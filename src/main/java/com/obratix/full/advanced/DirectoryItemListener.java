package com.obratix.full.advanced;

import android.content.DialogInterface;

import java.io.File;

class DirectoryItemListener implements DialogInterface.OnClickListener {

	final DirectoryPicker dialog;

	DirectoryItemListener(DirectoryPicker dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String fileChosen = this.dialog.items[which];
		File chosenFile = this.dialog.resolveFile(fileChosen);
		// Directories are navigated into by rebuilding items and reopening the dialog;
		// non-directories go to DirectoryListener.
		if (chosenFile.isDirectory()) {
			this.dialog.loadDirectory(chosenFile);
			dialog.cancel();
			dialog.dismiss();
			this.dialog.show2();
		} else {
			this.dialog.notifyDirectoryChosen(chosenFile);
		}

	}

}
