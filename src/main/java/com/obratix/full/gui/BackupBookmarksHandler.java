package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import com.obratix.full.R;

import org.apache.commons.lang.StringUtils;

// Backup bookmarks progress handler
class BackupBookmarksHandler extends Handler {
	final FileResultsView activity;

	BackupBookmarksHandler(FileResultsView activity) {
		this.activity = activity;
	}

	/** Gets called on every message */
	@Override
	public void handleMessage(Message message) {
		if (message.getData().containsKey("total")) {
			int total = message.getData().getInt("total");
			if (activity.backupBookmarksDialog != null) {
				activity.backupBookmarksDialog.setProgress(total);
				if (total >= activity.backupBookmarksDialog.getMax()) {
					if (activity.backupBookmarksDialog != null && activity.backupBookmarksDialog.isShowing()) {
						activity.dismissDialog(FileResultsView.BACKUP_BOOKMARKS_DIALOG);
					}
					// Bookmarks come after MMS, so settings and the categories after it keep the
					// zip from running.
					if (!activity.settings && !activity.apns && !activity.words && !activity.calendar && !activity.wifi
							&& !activity.secureSettings && !activity.appsList && !activity.apps && !activity.appsData) {
						activity.zipFiles();
					}
				}
			} else if (total >= BYMApplication.getMyContext().getBookmarksMax()) { // background
				// backup
				// finished
				if (!activity.settings && !activity.apns && !activity.words && !activity.calendar && !activity.wifi
						&& !activity.secureSettings && !activity.appsList && !activity.apps && !activity.appsData) {
					activity.zipFiles();
				}
			}
		} else if (message.getData().containsKey("max")) {
			if (activity.backupBookmarksDialog == null || !activity.backupBookmarksDialog.isShowing()) {
				if (!activity.isFinishing()) {
					// Dialog 15 is the bookmarks progress dialog; it is never shown while the
					// activity is finishing.
					activity.showDialog(FileResultsView.BACKUP_BOOKMARKS_DIALOG);
				}
			}
			int max = message.getData().getInt("max");
			if (activity.backupBookmarksDialog != null) {
				activity.backupBookmarksDialog.setMax(max);
			}
			activity.bookmarksCounter = max;
			BYMApplication.getMyContext().setBookmarksMax(max);
		} else if (message.getData().containsKey("error")) {
			if (message.getData().containsKey("error")) {
				String error = message.getData().getString("error");
				if (StringUtils.isNotEmpty(error)) {
					// Only provider failures are recorded, as a localized message naming
					// bookmarks.
					if (error.indexOf("provider_not_work") > -1) {
						BYMApplication.getMyContext().appendErrors(
								activity.getResources().getString(R.string.errorProviderNotWork,
										activity.getResources().getString(R.string.bookmarks)) + "\n");
					}
				}
			}
			// Any error ends the bookmarks step, and the zip runs if no later category is pending.
			if (!activity.settings && !activity.apns && !activity.words && !activity.calendar && !activity.wifi
					&& !activity.secureSettings && !activity.appsList && !activity.apps && !activity.appsData) {
				activity.zipFiles();
			}
			if (activity.backupBookmarksDialog != null && activity.backupBookmarksDialog.isShowing()) {
				activity.dismissDialog(FileResultsView.BACKUP_BOOKMARKS_DIALOG);
			}
		}
	}
}
