package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

/**
 * Calendar backup progress handler for dialog 23. It never zips and falls back to nothing when the
 * dialog is null.
 */
class BackupCalendarsHandler extends Handler {
    final FileResultsView resultsView;

    BackupCalendarsHandler(FileResultsView resultsView) {
        this.resultsView = resultsView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.getData().containsKey("total")) {
            int progress = msg.getData().getInt("total");
            if (this.resultsView.backupCalendarsDialog != null) {
                this.resultsView.backupCalendarsDialog.setProgress(progress);
                // The dialog is closed once progress reaches the maximum set from the "max"
                // message.
                if (progress >= this.resultsView.backupCalendarsDialog.getMax() && this.resultsView.backupCalendarsDialog != null && this.resultsView.backupCalendarsDialog.isShowing()) {
                    this.resultsView.dismissDialog(FileResultsView.BACKUP_CALENDARS_DIALOG);
                }
            }
        } else if (msg.getData().containsKey("max")) {
            if ((this.resultsView.backupCalendarsDialog == null || !this.resultsView.backupCalendarsDialog.isShowing()) && !this.resultsView.isFinishing()) {
                // The dialog is shown first so that it exists before setMax is called.
                this.resultsView.showDialog(FileResultsView.BACKUP_CALENDARS_DIALOG);
            }
            int max = msg.getData().getInt("max");
            if (this.resultsView.backupCalendarsDialog != null) {
                this.resultsView.backupCalendarsDialog.setMax(max);
            }
            this.resultsView.calendarsCounter = max;
            // The count and the application-context maximum both take the announced total.
            BYMApplication.getMyContext().setCalendarsMax(max);
        } else if (msg.getData().containsKey("error") && this.resultsView.backupCalendarsDialog != null && this.resultsView.backupCalendarsDialog.isShowing()) {
            this.resultsView.dismissDialog(FileResultsView.BACKUP_CALENDARS_DIALOG);
        }
    }
}
