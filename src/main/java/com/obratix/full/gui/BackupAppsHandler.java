package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import unnamed.BackupUtils;

/**
 * Receives app backup progress; unlike earlier steps there is no fallback without a dialog, so a
 * missing dialog means zipping is never started from here.
 */
class BackupAppsHandler
extends Handler {
    final FileResultsView resultsView;

    BackupAppsHandler(FileResultsView fileResultsView) {
        this.resultsView = fileResultsView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.getData().containsKey("total")) {
            int total = msg.getData().getInt("total");
            BackupUtils.writeLog("TOTAL APPS: " + total);
            if (this.resultsView.backupAppsDialog != null) {
                this.resultsView.backupAppsDialog.setProgress(total);
                if (total >= this.resultsView.backupAppsDialog.getMax()) {
                    if (this.resultsView.backupAppsDialog != null && this.resultsView.backupAppsDialog.isShowing()) {
                        this.resultsView.dismissDialog(FileResultsView.BACKUP_APPS_DIALOG);
                    }
                    // Only apps data can follow apps, so that flag alone blocks zipping.
                    if (!this.resultsView.appsData) {
                        this.resultsView.zipFiles();
                    }
                }
            }
        } else if (msg.getData().containsKey("max")) {
            if ((this.resultsView.backupAppsDialog == null || !this.resultsView.backupAppsDialog.isShowing()) && !this.resultsView.isFinishing()) {
                this.resultsView.showDialog(FileResultsView.BACKUP_APPS_DIALOG);
            }
            int total = msg.getData().getInt("max");
            if (this.resultsView.backupAppsDialog != null) {
                this.resultsView.backupAppsDialog.setMax(total);
            }
            this.resultsView.appsCounter = total;
            BackupUtils.writeLog("MAX APPS: " + total);
            // The apps max is shared with the app list and apps data handlers, which write the
            // same value; the last one written wins.
            BYMApplication.getMyContext().setAppsMax(total);
        } else if (msg.getData().containsKey("error")) {
            BackupUtils.writeLog("ERROR APPS");
            if (this.resultsView.backupAppsDialog != null && this.resultsView.backupAppsDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.BACKUP_APPS_DIALOG);
            }
        }
    }
}
