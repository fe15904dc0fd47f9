package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import com.obratix.full.R;

import unnamed.BackupUtils;

// Restore contact groups progress handler
class RestoreContactGroupsHandler extends Handler {
	final FileResultsView activity;

	final String fileName;

	String previousText = "";

	String text;

	String textRestored;

	RestoreContactGroupsHandler(FileResultsView activity, String fileName) {
		this.activity = activity;
		this.fileName = fileName;
		text = activity.getResources().getString(R.string.processedContactGroups);
		textRestored = activity.getResources().getString(R.string.restoredContactGroups);
	}

	/** Gets called on every message */
	@Override
	public void handleMessage(Message message) {
		if (message.getData().containsKey("total")) {
			// The results text is saved once when the dialog first opens, so each progress update
			// replaces only its own line.
			if (activity.restoreContactGroupsDialog == null || !activity.restoreContactGroupsDialog.isShowing()) {
				// save previous text
				previousText = (String) activity.resultsText.getText();
				if (!activity.isFinishing()) {
					activity.showDialog(FileResultsView.RESTORE_CONTACT_GROUPS_DIALOG);
				}
			}
			// The total is read but not shown for contact groups.
			message.getData().getInt("total");
		} else if (message.getData().containsKey("max")) {
			if (activity.restoreContactGroupsDialog != null && activity.restoreContactGroupsDialog.isShowing()) {
				activity.dismissDialog(FileResultsView.RESTORE_CONTACT_GROUPS_DIALOG);
			}
			// The temporary backup file is deleted on finish and on error alike.
			BackupUtils.deleteBackupFile(fileName, activity);
		} else if (message.getData().containsKey("error")) {
			if (activity.restoreContactGroupsDialog != null && activity.restoreContactGroupsDialog.isShowing()) {
				activity.dismissDialog(FileResultsView.RESTORE_CONTACT_GROUPS_DIALOG);
			}
			BackupUtils.deleteBackupFile(fileName, activity);
		} else if (message.getData().containsKey("restored")) {
			// The restored count is prepended above the text already shown.
			activity.contactGroupsCounter = message.getData().getInt("restored");
			activity.resultsText.setText(textRestored + " " + activity.contactGroupsCounter + "\n"
					+ activity.resultsText.getText());
		}
	}
}
