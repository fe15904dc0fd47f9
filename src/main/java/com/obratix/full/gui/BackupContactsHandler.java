package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import org.apache.commons.lang.StringUtils;

import unnamed.BackupUtils;

/**
 * Receives contacts-backup progress. Each message carries exactly one of the keys "total", "max"
 * or "error", checked in that order.
 */
class BackupContactsHandler extends Handler {
    final FileResultsView fileResultsView;

    BackupContactsHandler(FileResultsView fileResultsView) {
        super();
        this.fileResultsView = fileResultsView;
    }

    @Override
    public void handleMessage(Message message) {
        // Progress update. Zipping starts only when contacts is the last selected item; every
        // other flag must be false, or a later step would zip instead.
        if (message.getData().containsKey("total")) {
            int total = message.getData().getInt("total");
            if (fileResultsView.backupContactsDialog != null) {
                fileResultsView.backupContactsDialog.setProgress(total);
                // Completion is total reaching max, for example 250 of 250. A total above max also
                // counts as done.
                if (total >= fileResultsView.backupContactsDialog.getMax()) {
                    if (fileResultsView.backupContactsDialog != null
                            && fileResultsView.backupContactsDialog.isShowing())
                        fileResultsView.dismissDialog(FileResultsView.BACKUP_CONTACTS_DIALOG);
                    if (!fileResultsView.contactGroups
                            && !fileResultsView.callLog
                            && !fileResultsView.sms
                            && !fileResultsView.mms
                            && !fileResultsView.bookmarks
                            && !fileResultsView.settings
                            && !fileResultsView.apns
                            && !fileResultsView.words
                            && !fileResultsView.calendar
                            && !fileResultsView.wifi
                            && !fileResultsView.secureSettings
                            && !fileResultsView.appsList
                            && !fileResultsView.apps
                            && !fileResultsView.appsData)
                        fileResultsView.zipFiles();
                }
            } else if (total >= BYMApplication.getMyContext().getContactsMax()) {
                if (!fileResultsView.contactGroups
                        && !fileResultsView.callLog
                        && !fileResultsView.sms
                        && !fileResultsView.mms
                        && !fileResultsView.bookmarks
                        && !fileResultsView.settings
                        && !fileResultsView.apns
                        && !fileResultsView.words
                        && !fileResultsView.calendar
                        && !fileResultsView.wifi
                        && !fileResultsView.secureSettings
                        && !fileResultsView.appsList
                        && !fileResultsView.apps
                        && !fileResultsView.appsData)
                    fileResultsView.zipFiles();
            }
        } else if (message.getData().containsKey("max")) {
            // Shows the progress dialog if it is not already up. An activity that is finishing can
            // throw BadTokenException, so that case is logged and skipped.
            if (fileResultsView.backupContactsDialog == null
                    || !fileResultsView.backupContactsDialog.isShowing())
                try {
                    if (!fileResultsView.isFinishing())
                        fileResultsView.showDialog(FileResultsView.BACKUP_CONTACTS_DIALOG);
                } catch (WindowManager.BadTokenException e) {
                    BackupUtils.logException(e);
                }
            int max = message.getData().getInt("max");
            if (fileResultsView.backupContactsDialog != null)
                fileResultsView.backupContactsDialog.setMax(max);
            // The max is kept in both the activity and the application context so the completion
            // check above still works without a dialog.
            fileResultsView.contactsCounter = max;
            BYMApplication.getMyContext().setContactsMax(max);
        } else if (message.getData().containsKey("error")) {
            // An error ends the contacts step. An empty message is not recorded, but zipping still
            // proceeds when contacts was the last item.
            String error = message.getData().getString("error");
            if (StringUtils.isNotEmpty(error))
                BYMApplication.getMyContext().appendErrors(error);
            if (!fileResultsView.contactGroups
                    && !fileResultsView.callLog
                    && !fileResultsView.sms
                    && !fileResultsView.mms
                    && !fileResultsView.bookmarks
                    && !fileResultsView.settings
                    && !fileResultsView.apns
                    && !fileResultsView.words
                    && !fileResultsView.calendar
                    && !fileResultsView.wifi
                    && !fileResultsView.secureSettings
                    && !fileResultsView.appsList
                    && !fileResultsView.apps
                    && !fileResultsView.appsData)
                fileResultsView.zipFiles();
            if (fileResultsView.backupContactsDialog != null
                    && fileResultsView.backupContactsDialog.isShowing()) {
                fileResultsView.dismissDialog(FileResultsView.BACKUP_CONTACTS_DIALOG);
            }
        }
    }
}
