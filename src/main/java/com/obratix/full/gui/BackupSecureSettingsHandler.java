package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

/**
 * Receives secure settings backup progress; only the app steps can follow it, so only those flags
 * block zipping.
 */
class BackupSecureSettingsHandler
extends Handler {
    final FileResultsView resultsView;

    BackupSecureSettingsHandler(FileResultsView fileResultsView) {
        this.resultsView = fileResultsView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.getData().containsKey("total")) {
            int total = msg.getData().getInt("total");
            if (this.resultsView.backupSecureSettingsDialog != null) {
                this.resultsView.backupSecureSettingsDialog.setProgress(total);
                if (total >= this.resultsView.backupSecureSettingsDialog.getMax()) {
                    if (this.resultsView.backupSecureSettingsDialog != null && this.resultsView.backupSecureSettingsDialog.isShowing()) {
                        this.resultsView.dismissDialog(FileResultsView.BACKUP_SECURE_SETTINGS_DIALOG);
                    }
                    if (!this.resultsView.appsList && !this.resultsView.apps && !this.resultsView.appsData) {
                        this.resultsView.zipFiles();
                    }
                }
            } else if (total >= BYMApplication.getMyContext().getSecureSettingsMax() && !this.resultsView.appsList && !this.resultsView.apps && !this.resultsView.appsData) {
                this.resultsView.zipFiles();
            }
        } else if (msg.getData().containsKey("max")) {
            if ((this.resultsView.backupSecureSettingsDialog == null || !this.resultsView.backupSecureSettingsDialog.isShowing()) && !this.resultsView.isFinishing()) {
                this.resultsView.showDialog(FileResultsView.BACKUP_SECURE_SETTINGS_DIALOG);
            }
            int max = msg.getData().getInt("max");
            if (this.resultsView.backupSecureSettingsDialog != null) {
                this.resultsView.backupSecureSettingsDialog.setMax(max);
            }
            this.resultsView.secureSettingsCounter = max;
            BYMApplication.getMyContext().setSecureSettingsMax(max);
        } else if (msg.getData().containsKey("error")) {
            // An error only closes the dialog; zipping is not started from here.
            if (this.resultsView.backupSecureSettingsDialog != null && this.resultsView.backupSecureSettingsDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.BACKUP_SECURE_SETTINGS_DIALOG);
            }
        }
    }
}
