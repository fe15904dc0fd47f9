package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import org.apache.commons.lang.StringUtils;

// Backup mms progress handler
class BackupMmsHandler extends Handler {
	final FileResultsView activity;

	BackupMmsHandler(FileResultsView activity) {
		this.activity = activity;
	}

	/** Gets called on every message */
	@Override
	public void handleMessage(Message message) {
		if (message.getData().containsKey("total")) {
			int total = message.getData().getInt("total");
			if (activity.backupMmsDialog != null) {
				activity.backupMmsDialog.setProgress(total);
				if (total >= activity.backupMmsDialog.getMax()) {
					if (activity.backupMmsDialog != null && activity.backupMmsDialog.isShowing()) {
						activity.dismissDialog(FileResultsView.BACKUP_MMS_DIALOG);
					}
					// MMS comes after SMS, so only bookmarks and the categories after it keep the
					// zip from running.
					if (!activity.bookmarks && !activity.settings && !activity.apns && !activity.words
							&& !activity.calendar && !activity.wifi && !activity.secureSettings && !activity.appsList
							&& !activity.apps && !activity.appsData) {
						activity.zipFiles();
					}
				}
			} else if (total >= BYMApplication.getMyContext().getMmsMax()) { // background
				// backup
				// finished
				if (!activity.bookmarks && !activity.settings && !activity.apns && !activity.words
						&& !activity.calendar && !activity.wifi && !activity.secureSettings && !activity.appsList
						&& !activity.apps && !activity.appsData) {
					activity.zipFiles();
				}
			}
		} else if (message.getData().containsKey("max")) {
			if (activity.backupMmsDialog == null || !activity.backupMmsDialog.isShowing()) {
				if (!activity.isFinishing()) {
					activity.showDialog(FileResultsView.BACKUP_MMS_DIALOG);
				}
			}
			int max = message.getData().getInt("max");
			if (activity.backupMmsDialog != null) {
				activity.backupMmsDialog.setMax(max);
			}
			activity.mmsCounter = max;
			// The MMS maximum is stored in the application context.
			BYMApplication.getMyContext().setMmsMax(max);
		} else if (message.getData().containsKey("error")) {
			String error = message.getData().getString("error");
			if (StringUtils.isNotEmpty(error)) {
				BYMApplication.getMyContext().appendErrors(error);
			}
			// An error ends MMS, so zipping goes ahead when nothing later remains.
			if (!activity.bookmarks && !activity.settings && !activity.apns && !activity.words && !activity.calendar
					&& !activity.wifi && !activity.secureSettings && !activity.appsList && !activity.apps
					&& !activity.appsData) {
				activity.zipFiles();
			}
			if (activity.backupMmsDialog != null && activity.backupMmsDialog.isShowing()) {
				activity.dismissDialog(FileResultsView.BACKUP_MMS_DIALOG);
			}
		}
	}
}
