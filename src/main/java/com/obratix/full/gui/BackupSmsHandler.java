package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import com.obratix.full.R;

import org.apache.commons.lang.StringUtils;

// Backup sms progress handler
class BackupSmsHandler extends Handler {
	final FileResultsView activity;

	BackupSmsHandler(FileResultsView activity) {
		this.activity = activity;
	}

	/** Gets called on every message */
	@Override
	public void handleMessage(Message message) {
		if (message.getData().containsKey("total")) {
			int total = message.getData().getInt("total");
			if (activity.backupSmsDialog != null) {
				activity.backupSmsDialog.setProgress(total);
				if (total >= activity.backupSmsDialog.getMax()) {
					if (activity.backupSmsDialog != null && activity.backupSmsDialog.isShowing()) {
						activity.dismissDialog(FileResultsView.BACKUP_SMS_DIALOG);
					}
					// SMS comes after call log, so only the categories that follow it block the
					// zip.
					if (!activity.mms && !activity.bookmarks && !activity.settings && !activity.apns && !activity.words
							&& !activity.calendar && !activity.wifi && !activity.secureSettings && !activity.appsList
							&& !activity.apps && !activity.appsData) {
						activity.zipFiles();
					}
				}
			} else if (total >= BYMApplication.getMyContext().getSmsMax()) { // background
				// backup
				// finished
				if (!activity.mms && !activity.bookmarks && !activity.settings && !activity.apns && !activity.words
						&& !activity.calendar && !activity.wifi && !activity.secureSettings && !activity.appsList
						&& !activity.apps && !activity.appsData) {
					activity.zipFiles();
				}
			}
		} else if (message.getData().containsKey("max")) {
			if (activity.backupSmsDialog == null || !activity.backupSmsDialog.isShowing()) {
				if (!activity.isFinishing()) {
					activity.showDialog(FileResultsView.BACKUP_SMS_DIALOG);
				}
			}
			int max = message.getData().getInt("max");
			if (activity.backupSmsDialog != null) {
				activity.backupSmsDialog.setMax(max);
			}
			activity.smsCounter = max;
			BYMApplication.getMyContext().setSmsMax(max);
		} else if (message.getData().containsKey("error")) {
			String error = message.getData().getString("error");
			if (StringUtils.isNotEmpty(error)) {
				// Only errors containing "provider_not_work" are recorded, as a localized message
				// naming SMS; other error texts are dropped.
				if (error.indexOf("provider_not_work") > -1) {
					BYMApplication.getMyContext().appendErrors(
							activity.getResources().getString(R.string.errorProviderNotWork,
									activity.getResources().getString(R.string.sms)) + "\n");
				}
			}
			// Whatever error is reported, SMS counts as finished and zipping goes ahead if nothing
			// later is pending.
			if (!activity.mms && !activity.bookmarks && !activity.settings && !activity.apns && !activity.words
					&& !activity.calendar && !activity.wifi && !activity.secureSettings && !activity.appsList
					&& !activity.apps && !activity.appsData) {
				activity.zipFiles();
			}
			if (activity.backupSmsDialog != null && activity.backupSmsDialog.isShowing()) {
				activity.dismissDialog(FileResultsView.BACKUP_SMS_DIALOG);
			}
		}
	}
}
