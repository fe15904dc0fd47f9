package com.obratix.full.gui;

import android.content.DialogInterface;

// Starts the backup when the dialog button is pressed
class FileResultsView$1 implements DialogInterface.OnClickListener {
	final FileResultsView activity;

	FileResultsView$1(FileResultsView activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Fires the whole backup for any button, since the button index is ignored.
		activity.runBackup();
	}
}
