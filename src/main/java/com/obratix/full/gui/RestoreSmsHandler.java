package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import com.obratix.full.R;

import org.apache.commons.lang.StringUtils;

import unnamed.BackupUtils;

// Restore sms progress handler
class RestoreSmsHandler extends Handler {
	final FileResultsView activity;

	final String fileName;

	String previousText = "";

	String text;

	String textRestored;

	RestoreSmsHandler(FileResultsView activity, String fileName) {
		this.activity = activity;
		this.fileName = fileName;
		text = activity.getResources().getString(R.string.processedSms);
		textRestored = activity.getResources().getString(R.string.restoredSms);
	}

	/** Gets called on every message */
	@Override
	public void handleMessage(Message message) {
		if (message.getData().containsKey("total")) {
			if (activity.restoreSmsDialog == null || !activity.restoreSmsDialog.isShowing()) {
				// save previous text
				previousText = (String) activity.resultsText.getText();
				if (!activity.isFinishing()) {
					activity.showDialog(FileResultsView.RESTORE_SMS_DIALOG);
				}
			}
			int total = message.getData().getInt("total");
			activity.resultsText.setText(text + " " + total + "\n" + previousText);
		} else if (message.getData().containsKey("max")) {
			// The summary waits if a later restore category is still pending.
			if (!activity.mms && !activity.bookmarks && !activity.settings && !activity.apns && !activity.words
					&& !activity.calendar && !activity.appsList && !activity.apps && !activity.appsData) {
				activity.restoreSummary();
			}
			if (activity.restoreSmsDialog != null && activity.restoreSmsDialog.isShowing()) {
				activity.dismissDialog(FileResultsView.RESTORE_SMS_DIALOG);
			}
			// The backup file is deleted once the restore reaches its "max" message.
			BackupUtils.deleteBackupFile(fileName, activity);
		} else if (message.getData().containsKey("error")) {
			String error = message.getData().getString("error");
			if (StringUtils.isNotEmpty(error)) {
				// Only provider failures become a user-visible error here.
				if (error.indexOf("provider_not_work") > -1) {
					BYMApplication.getMyContext().appendErrors(
							activity.getResources().getString(R.string.errorProviderNotWork,
									activity.getResources().getString(R.string.sms)) + "\n");
				}
			}

			if (activity.restoreSmsDialog != null && activity.restoreSmsDialog.isShowing()) {
				activity.dismissDialog(FileResultsView.RESTORE_SMS_DIALOG);
			}
			// The backup file is deleted on error too.
			BackupUtils.deleteBackupFile(fileName, activity);
		} else if (message.getData().containsKey("restored")) {
			activity.smsCounter = message.getData().getInt("restored");
			activity.resultsText.setText(textRestored + " " + activity.smsCounter + "\n"
					+ activity.resultsText.getText());
		}
	}
}
