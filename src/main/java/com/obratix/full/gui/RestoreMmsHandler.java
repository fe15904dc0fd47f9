package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import com.obratix.full.R;

import unnamed.BackupUtils;

// Restore mms progress handler
class RestoreMmsHandler extends Handler {
	final FileResultsView activity;

	final String fileName;

	String previousText = "";

	String text;

	String textRestored;

	RestoreMmsHandler(FileResultsView activity, String fileName) {
		this.activity = activity;
		this.fileName = fileName;
		text = activity.getResources().getString(R.string.processedMms);
		textRestored = activity.getResources().getString(R.string.restoredMms);
	}

	/** Gets called on every message */
	@Override
	public void handleMessage(Message message) {
		if (message.getData().containsKey("total")) {
			if (activity.restoreMmsDialog == null || !activity.restoreMmsDialog.isShowing()) {
				// save previous text
				previousText = (String) activity.resultsText.getText();
				if (!activity.isFinishing()) {
					activity.showDialog(FileResultsView.RESTORE_MMS_DIALOG);
				}
			}
			int total = message.getData().getInt("total");
			activity.resultsText.setText(text + " " + total + "\n" + previousText);
		} else if (message.getData().containsKey("max")) {
			// The restore summary runs only once no later category is waiting.
			if (!activity.bookmarks && !activity.settings && !activity.apns && !activity.words && !activity.calendar
					&& !activity.appsData) {
				activity.restoreSummary();
			}
			if (activity.restoreMmsDialog != null && activity.restoreMmsDialog.isShowing()) {
				activity.dismissDialog(FileResultsView.RESTORE_MMS_DIALOG);
			}
			// The backup file is deleted on both completion and error.
			BackupUtils.deleteBackupFile(fileName, activity);
		} else if (message.getData().containsKey("error")) {
			if (activity.restoreMmsDialog != null && activity.restoreMmsDialog.isShowing()) {
				activity.dismissDialog(FileResultsView.RESTORE_MMS_DIALOG);
			}
			BackupUtils.deleteBackupFile(fileName, activity);
		} else if (message.getData().containsKey("restored")) {
			// The restored count replaces the counter and is prepended to the shown text.
			activity.mmsCounter = message.getData().getInt("restored");
			activity.resultsText.setText(textRestored + " " + activity.mmsCounter + "\n"
					+ activity.resultsText.getText());
		}
	}
}
