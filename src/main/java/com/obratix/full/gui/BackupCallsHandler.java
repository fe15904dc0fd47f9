package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import org.apache.commons.lang.StringUtils;

// Backup call log progress handler
class BackupCallsHandler extends Handler {
	final FileResultsView activity;

	BackupCallsHandler(FileResultsView activity) {
		this.activity = activity;
	}

	/** Gets called on every message */
	@Override
	public void handleMessage(Message message) {
		if (message.getData().containsKey("total")) {
			int total = message.getData().getInt("total");
			if (activity.backupCallsDialog != null) {
				activity.backupCallsDialog.setProgress(total);
				if (total >= activity.backupCallsDialog.getMax()) {
					if (activity.backupCallsDialog != null && activity.backupCallsDialog.isShowing()) {
						activity.dismissDialog(FileResultsView.BACKUP_CALLS_DIALOG);
					}
					// Call log comes after contact groups, so only later categories are checked
					// before zipping.
					if (!activity.sms && !activity.mms && !activity.bookmarks && !activity.settings && !activity.apns
							&& !activity.words && !activity.calendar && !activity.wifi && !activity.secureSettings
							&& !activity.appsList && !activity.apps && !activity.appsData) {
						activity.zipFiles();
					}
				}
			} else if (total >= BYMApplication.getMyContext().getCallsMax()) { // background
				// backup
				// finished
				if (!activity.sms && !activity.mms && !activity.bookmarks && !activity.settings && !activity.apns
						&& !activity.words && !activity.calendar && !activity.wifi && !activity.secureSettings
						&& !activity.appsList && !activity.apps && !activity.appsData) {
					activity.zipFiles();
				}
			}
		} else if (message.getData().containsKey("max")) {
			if (activity.backupCallsDialog == null || !activity.backupCallsDialog.isShowing()) {
				if (!activity.isFinishing()) {
					activity.showDialog(FileResultsView.BACKUP_CALLS_DIALOG);
				}
			}
			int max = message.getData().getInt("max");
			if (activity.backupCallsDialog != null) {
				activity.backupCallsDialog.setMax(max);
			}
			// The counter holds the maximum, not the count actually processed.
			activity.callsCounter = max;
			BYMApplication.getMyContext().setCallsMax(max);
		} else if (message.getData().containsKey("error")) {
			String error = message.getData().getString("error");
			if (StringUtils.isNotEmpty(error)) {
				BYMApplication.getMyContext().appendErrors(error);
			}
			// On error the zip still runs when no later category remains, so the backup can
			// finish.
			if (!activity.sms && !activity.mms && !activity.bookmarks && !activity.settings && !activity.apns
					&& !activity.words && !activity.calendar && !activity.wifi && !activity.secureSettings
					&& !activity.appsList && !activity.apps && !activity.appsData) {
				activity.zipFiles();
			}
			if (activity.backupCallsDialog != null && activity.backupCallsDialog.isShowing()) {
				activity.dismissDialog(FileResultsView.BACKUP_CALLS_DIALOG);
			}
		}
	}
}
