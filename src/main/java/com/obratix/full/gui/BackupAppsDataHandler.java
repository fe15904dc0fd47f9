package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

/**
 * Receives apps data backup progress; this is the last step, so reaching max always zips.
 */
class BackupAppsDataHandler
extends Handler {
    final FileResultsView resultsView;

    BackupAppsDataHandler(FileResultsView fileResultsView) {
        this.resultsView = fileResultsView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.getData().containsKey("total")) {
            int total = msg.getData().getInt("total");
            if (this.resultsView.backupAppsDataDialog != null) {
                this.resultsView.backupAppsDataDialog.setProgress(total);
                if (total >= this.resultsView.backupAppsDataDialog.getMax()) {
                    if (this.resultsView.backupAppsDataDialog != null && this.resultsView.backupAppsDataDialog.isShowing()) {
                        this.resultsView.dismissDialog(FileResultsView.BACKUP_APPS_DATA_DIALOG);
                    }
                    this.resultsView.zipFiles();
                }
            }
        } else if (msg.getData().containsKey("max")) {
            if ((this.resultsView.backupAppsDataDialog == null || !this.resultsView.backupAppsDataDialog.isShowing()) && !this.resultsView.isFinishing()) {
                this.resultsView.showDialog(FileResultsView.BACKUP_APPS_DATA_DIALOG);
            }
            int total = msg.getData().getInt("max");
            if (this.resultsView.backupAppsDataDialog != null) {
                this.resultsView.backupAppsDataDialog.setMax(total);
            }
            this.resultsView.appsDataCounter = total;
            // This writes the shared apps max, not a separate apps data value.
            BYMApplication.getMyContext().setAppsMax(total);
        } else if (msg.getData().containsKey("error") && this.resultsView.backupAppsDataDialog != null && this.resultsView.backupAppsDataDialog.isShowing()) {
            this.resultsView.dismissDialog(FileResultsView.BACKUP_APPS_DATA_DIALOG);
        }
    }
}
