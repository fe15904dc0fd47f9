package com.obratix.full.gui;

import android.content.DialogInterface;

// Starts the backup when the dialog button is pressed
class LowSpaceContinueBackupListener implements DialogInterface.OnClickListener {
	final FileResultsView activity;

	LowSpaceContinueBackupListener(FileResultsView activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Fires the whole backup for any button, since the button index is ignored.
		activity.runBackup();
	}
}
