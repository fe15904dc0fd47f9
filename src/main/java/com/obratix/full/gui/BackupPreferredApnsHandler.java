package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import com.obratix.full.R;

import org.apache.commons.lang.StringUtils;

/**
 * Preferred-APN backup handler. It can trigger zipping either on completion or on error, when it
 * is the last selected category.
 */
class BackupPreferredApnsHandler extends Handler {
    final FileResultsView resultsView;

    BackupPreferredApnsHandler(FileResultsView resultsView) {
        this.resultsView = resultsView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.getData().containsKey("total")) {
            int progress = msg.getData().getInt("total");
            if (this.resultsView.backupApnsPreferredDialog != null) {
                this.resultsView.backupApnsPreferredDialog.setProgress(progress);
                if (progress >= this.resultsView.backupApnsPreferredDialog.getMax()) {
                    if (this.resultsView.backupApnsPreferredDialog != null && this.resultsView.backupApnsPreferredDialog.isShowing()) {
                        this.resultsView.dismissDialog(FileResultsView.BACKUP_APNS_PREFERRED_DIALOG);
                    }
                    // Zipping is left to a later handler if words, calendar, wifi, secure settings
                    // or any app category is still selected.
                    if (!this.resultsView.words && !this.resultsView.calendar && !this.resultsView.wifi && !this.resultsView.secureSettings && !this.resultsView.appsList && !this.resultsView.apps && !this.resultsView.appsData) {
                        this.resultsView.zipFiles();
                    }
                }
            } else if (progress >= BYMApplication.getMyContext().getApnsPreferredMax() && !this.resultsView.words && !this.resultsView.calendar && !this.resultsView.wifi && !this.resultsView.secureSettings && !this.resultsView.appsList && !this.resultsView.apps && !this.resultsView.appsData) {
                this.resultsView.zipFiles();
            }
        } else if (msg.getData().containsKey("max")) {
            if ((this.resultsView.backupApnsPreferredDialog == null || !this.resultsView.backupApnsPreferredDialog.isShowing()) && !this.resultsView.isFinishing()) {
                // The dialog is shown before setMax, since the dialog field may be null until it
                // is created.
                this.resultsView.showDialog(FileResultsView.BACKUP_APNS_PREFERRED_DIALOG);
            }
            int max = msg.getData().getInt("max");
            if (this.resultsView.backupApnsPreferredDialog != null) {
                this.resultsView.backupApnsPreferredDialog.setMax(max);
            }
            this.resultsView.apnsPreferredCounter = max;
            BYMApplication.getMyContext().setApnsPreferredMax(max);
        } else if (msg.getData().containsKey("error")) {
            String message = msg.getData().getString("error");
            // Only errors containing "provider_not_work" are added to the error list, labelled as
            // APNs.
            if (StringUtils.isNotEmpty(message) && message.indexOf("provider_not_work") > -1) {
                BYMApplication.getMyContext().appendErrors(this.resultsView.getResources().getString(R.string.errorProviderNotWork, this.resultsView.getResources().getString(R.string.apns)) + "\n");
            }
            // An error still zips the files when this is the last category, so the backup finishes
            // instead of stalling.
            if (!this.resultsView.words && !this.resultsView.calendar && !this.resultsView.wifi && !this.resultsView.secureSettings && !this.resultsView.appsList && !this.resultsView.apps && !this.resultsView.appsData) {
                this.resultsView.zipFiles();
            }
            if (this.resultsView.backupApnsPreferredDialog != null && this.resultsView.backupApnsPreferredDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.BACKUP_APNS_PREFERRED_DIALOG);
            }
        }
    }
}
