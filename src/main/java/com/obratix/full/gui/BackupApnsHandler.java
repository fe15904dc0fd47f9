package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

/**
 * APN backup progress handler. It only tracks dialog 19 and never zips, so finishing is left to
 * the preferred-APN step that follows.
 */
class BackupApnsHandler extends Handler {
    final FileResultsView resultsView;

    BackupApnsHandler(FileResultsView resultsView) {
        this.resultsView = resultsView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.getData().containsKey("total")) {
            int progress = msg.getData().getInt("total");
            if (this.resultsView.backupApnsDialog != null) {
                this.resultsView.backupApnsDialog.setProgress(progress);
                // The dialog is closed once progress reaches its maximum. No fallback runs when
                // the dialog is null.
                if (progress >= this.resultsView.backupApnsDialog.getMax() && this.resultsView.backupApnsDialog != null && this.resultsView.backupApnsDialog.isShowing()) {
                    this.resultsView.dismissDialog(FileResultsView.BACKUP_APNS_DIALOG);
                }
            }
        } else if (msg.getData().containsKey("max")) {
            if ((this.resultsView.backupApnsDialog == null || !this.resultsView.backupApnsDialog.isShowing()) && !this.resultsView.isFinishing()) {
                this.resultsView.showDialog(FileResultsView.BACKUP_APNS_DIALOG);
            }
            int max = msg.getData().getInt("max");
            if (this.resultsView.backupApnsDialog != null) {
                this.resultsView.backupApnsDialog.setMax(max);
            }
            this.resultsView.apnsCounter = max;
            // The maximum is kept in the application context as well as in the counter field.
            BYMApplication.getMyContext().setApnsMax(max);
        } else if (msg.getData().containsKey("error") && this.resultsView.backupApnsDialog != null && this.resultsView.backupApnsDialog.isShowing()) {
            this.resultsView.dismissDialog(FileResultsView.BACKUP_APNS_DIALOG);
        }
    }
}
