package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import org.apache.commons.lang.StringUtils;

// Backup contact groups progress handler
class BackupContactGroupsHandler extends Handler {
	final FileResultsView activity;

	BackupContactGroupsHandler(FileResultsView activity) {
		this.activity = activity;
	}

	/** Gets called on every message */
	@Override
	public void handleMessage(Message message) {
		if (message.getData().containsKey("total")) {
			int total = message.getData().getInt("total");
			if (activity.backupContactGroupsDialog != null) {
				activity.backupContactGroupsDialog.setProgress(total);
				// A total at or past the dialog maximum marks this category done, so the dialog
				// closes before zipping.
				if (total >= activity.backupContactGroupsDialog.getMax()) {
					if (activity.backupContactGroupsDialog != null && activity.backupContactGroupsDialog.isShowing()) {
						activity.dismissDialog(FileResultsView.BACKUP_CONTACT_GROUPS_DIALOG);
					}
					// Zips only when no later category is still pending, because contact groups
					// run first and the last category to finish owns the zip step.
					if (!activity.callLog && !activity.sms && !activity.mms && !activity.bookmarks && !activity.settings
							&& !activity.apns && !activity.words && !activity.calendar && !activity.wifi
							&& !activity.secureSettings && !activity.appsList && !activity.apps && !activity.appsData) {
						activity.zipFiles();
					}
				}
			} else if (total >= BYMApplication.getMyContext().getContactsGroupMax()) { // background
				// backup
				// finished
				if (!activity.callLog && !activity.sms && !activity.mms && !activity.bookmarks && !activity.settings
						&& !activity.apns && !activity.words && !activity.calendar && !activity.wifi
						&& !activity.secureSettings && !activity.appsList && !activity.apps && !activity.appsData) {
					activity.zipFiles();
				}
			}
		} else if (message.getData().containsKey("max")) {
			// The dialog opens on the first "max" message; a finishing activity must not show
			// dialogs.
			if (activity.backupContactGroupsDialog == null || !activity.backupContactGroupsDialog.isShowing()) {
				if (!activity.isFinishing()) {
					activity.showDialog(FileResultsView.BACKUP_CONTACT_GROUPS_DIALOG);
				}
			}
			int max = message.getData().getInt("max");
			if (activity.backupContactGroupsDialog != null) {
				activity.backupContactGroupsDialog.setMax(max);
			}
			activity.contactGroupsCounter = max;
			// The maximum is kept in the application context so background progress can be judged
			// without a dialog.
			BYMApplication.getMyContext().setContactsGroupMax(max);
			// Showing the same dialog again refreshes it with the new maximum.
			if (activity.backupContactGroupsDialog != null && activity.backupContactGroupsDialog.isShowing()
					&& !activity.isFinishing()) {
				// update with correct max
				activity.showDialog(FileResultsView.BACKUP_CONTACT_GROUPS_DIALOG);
			}
		} else if (message.getData().containsKey("error")) {
			String error = message.getData().getString("error");
			if (StringUtils.isNotEmpty(error)) {
				BYMApplication.getMyContext().appendErrors(error);
			}
			// An error still ends this category, so the zip runs if nothing else is pending;
			// otherwise the backup would never complete.
			if (!activity.callLog && !activity.sms && !activity.mms && !activity.bookmarks && !activity.settings
					&& !activity.apns && !activity.words && !activity.calendar && !activity.wifi
					&& !activity.secureSettings && !activity.appsList && !activity.apps && !activity.appsData) {
				activity.zipFiles();
			}
			if (activity.backupContactGroupsDialog != null && activity.backupContactGroupsDialog.isShowing()) {
				activity.dismissDialog(FileResultsView.BACKUP_CONTACT_GROUPS_DIALOG);
			}
		}
	}
}
