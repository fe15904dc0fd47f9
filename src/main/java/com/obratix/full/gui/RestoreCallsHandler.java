package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import com.obratix.full.R;

import unnamed.BackupUtils;

// Restore call log progress handler
class RestoreCallsHandler extends Handler {
	final FileResultsView activity;

	final String fileName;

	String previousText = "";

	String text;

	String textRestored;

	RestoreCallsHandler(FileResultsView activity, String fileName) {
		this.activity = activity;
		this.fileName = fileName;
		text = activity.getResources().getString(R.string.processedCallLog);
		textRestored = activity.getResources().getString(R.string.restoredCallLog);
	}

	/** Gets called on every message */
	@Override
	public void handleMessage(Message message) {
		if (message.getData().containsKey("total")) {
			if (activity.restoreCallsDialog == null || !activity.restoreCallsDialog.isShowing()) {
				// save previous text
				previousText = (String) activity.resultsText.getText();
				if (!activity.isFinishing()) {
					activity.showDialog(FileResultsView.RESTORE_CALLS_DIALOG);
				}
			}
			int total = message.getData().getInt("total");
			// For example, with saved text "A" and total 5 the view shows the processed label, "
			// 5", a newline and "A".
			activity.resultsText.setText(text + " " + total + "\n" + previousText);
		} else if (message.getData().containsKey("max")) {
			if (activity.restoreCallsDialog != null && activity.restoreCallsDialog.isShowing()) {
				activity.dismissDialog(FileResultsView.RESTORE_CALLS_DIALOG);
			}
			// The summary is shown only when no later restore category is pending; this list
			// differs from the backup one.
			if (!activity.sms && !activity.mms && !activity.bookmarks && !activity.settings && !activity.apns
					&& !activity.words && !activity.calendar && !activity.appsData) {
				activity.restoreSummary();
			}
			BackupUtils.deleteBackupFile(fileName, activity);
		} else if (message.getData().containsKey("error")) {
			if (activity.restoreCallsDialog != null && activity.restoreCallsDialog.isShowing()) {
				activity.dismissDialog(FileResultsView.RESTORE_CALLS_DIALOG);
			}
			// On error the file is deleted but no summary is shown.
			BackupUtils.deleteBackupFile(fileName, activity);
		} else if (message.getData().containsKey("restored")) {
			activity.callsCounter = message.getData().getInt("restored");
			activity.resultsText.setText(textRestored + " " + activity.callsCounter + "\n"
					+ activity.resultsText.getText());
		}
	}
}
