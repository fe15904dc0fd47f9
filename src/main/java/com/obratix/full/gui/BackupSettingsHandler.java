package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

/**
 * Backup progress handler for settings. "max" sizes and opens dialog 17, "total" advances it, and
 * reaching the maximum may start zipping.
 */
class BackupSettingsHandler extends Handler {
    final FileResultsView resultsView;

    BackupSettingsHandler(FileResultsView resultsView) {
        this.resultsView = resultsView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.getData().containsKey("total")) {
            int progress = msg.getData().getInt("total");
            if (this.resultsView.backupSettingsDialog != null) {
                this.resultsView.backupSettingsDialog.setProgress(progress);
                // Reaching the maximum closes the dialog. If no later backup category is selected,
                // this handler is the one that triggers zipping.
                if (progress >= this.resultsView.backupSettingsDialog.getMax()) {
                    if (this.resultsView.backupSettingsDialog != null && this.resultsView.backupSettingsDialog.isShowing()) {
                        this.resultsView.dismissDialog(FileResultsView.BACKUP_SETTINGS_DIALOG);
                    }
                    if (!(this.resultsView.apns || this.resultsView.words || this.resultsView.calendar || this.resultsView.wifi || this.resultsView.secureSettings || this.resultsView.appsList || this.resultsView.apps || this.resultsView.appsData)) {
                        this.resultsView.zipFiles();
                    }
                }
            } else if (progress >= BYMApplication.getMyContext().getSettingsMax() && !this.resultsView.apns && !this.resultsView.words && !this.resultsView.calendar && !this.resultsView.wifi && !this.resultsView.secureSettings && !this.resultsView.appsList && !this.resultsView.apps && !this.resultsView.appsData) {
                this.resultsView.zipFiles();
            }
        } else if (msg.getData().containsKey("max")) {
            // The dialog is opened before it is sized, because showDialog is what creates the
            // dialog field.
            if ((this.resultsView.backupSettingsDialog == null || !this.resultsView.backupSettingsDialog.isShowing()) && !this.resultsView.isFinishing()) {
                this.resultsView.showDialog(FileResultsView.BACKUP_SETTINGS_DIALOG);
            }
            int max = msg.getData().getInt("max");
            if (this.resultsView.backupSettingsDialog != null) {
                this.resultsView.backupSettingsDialog.setMax(max);
            }
            this.resultsView.settingsCounter = max;
            // The maximum is saved in the application context so that it survives the loss of the
            // dialog.
            BYMApplication.getMyContext().setSettingsMax(max);
        } else if (msg.getData().containsKey("error")) {
            if (this.resultsView.backupSettingsDialog != null && this.resultsView.backupSettingsDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.BACKUP_SETTINGS_DIALOG);
            }
            if (!(this.resultsView.apns || this.resultsView.words || this.resultsView.calendar || this.resultsView.wifi || this.resultsView.secureSettings || this.resultsView.appsList || this.resultsView.apps || this.resultsView.appsData)) {
                this.resultsView.zipFiles();
            }
        }
    }
}
