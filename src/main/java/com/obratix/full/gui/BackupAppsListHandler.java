package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import unnamed.BackupUtils;

/**
 * Receives app list backup progress; with no dialog it never zips, and it writes the shared apps
 * max.
 */
class BackupAppsListHandler
extends Handler {
    final FileResultsView resultsView;

    BackupAppsListHandler(FileResultsView fileResultsView) {
        this.resultsView = fileResultsView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.getData().containsKey("total")) {
            int total = msg.getData().getInt("total");
            BackupUtils.writeLog("TOTAL APPS LIST: " + total);
            if (this.resultsView.backupAppsListDialog != null) {
                this.resultsView.backupAppsListDialog.setProgress(total);
                if (total >= this.resultsView.backupAppsListDialog.getMax()) {
                    if (this.resultsView.backupAppsListDialog != null && this.resultsView.backupAppsListDialog.isShowing()) {
                        this.resultsView.dismissDialog(FileResultsView.BACKUP_APPS_LIST_DIALOG);
                    }
                    // Apps and apps data may follow the list, so either flag defers zipping to
                    // those handlers.
                    if (!this.resultsView.apps && !this.resultsView.appsData) {
                        this.resultsView.zipFiles();
                    }
                }
            }
        } else if (msg.getData().containsKey("max")) {
            if ((this.resultsView.backupAppsListDialog == null || !this.resultsView.backupAppsListDialog.isShowing()) && !this.resultsView.isFinishing()) {
                this.resultsView.showDialog(FileResultsView.BACKUP_APPS_LIST_DIALOG);
            }
            int total = msg.getData().getInt("max");
            if (this.resultsView.backupAppsListDialog != null) {
                this.resultsView.backupAppsListDialog.setMax(total);
            }
            this.resultsView.appsListCounter = total;
            BackupUtils.writeLog("MAX APPS LIST: " + total);
            BYMApplication.getMyContext().setAppsMax(total);
        } else if (msg.getData().containsKey("error")) {
            BackupUtils.writeLog("ERROR APPS LIST");
            if (this.resultsView.backupAppsListDialog != null && this.resultsView.backupAppsListDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.BACKUP_APPS_LIST_DIALOG);
            }
        }
    }
}
