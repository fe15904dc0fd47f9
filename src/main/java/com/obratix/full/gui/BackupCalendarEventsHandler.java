package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

/**
 * Receives backup progress for calendar events: "max" opens the dialog and sets its range, "total"
 * advances it, "error" closes it.
 */
class BackupCalendarEventsHandler
extends Handler {
    final FileResultsView resultsView;

    BackupCalendarEventsHandler(FileResultsView fileResultsView) {
        this.resultsView = fileResultsView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.getData().containsKey("total")) {
            int total = msg.getData().getInt("total");
            if (this.resultsView.backupCalendarsEventsDialog != null) {
                this.resultsView.backupCalendarsEventsDialog.setProgress(total);
                // Progress reaching the dialog's max means this step is done, so the dialog is
                // closed before zipping is considered.
                if (total >= this.resultsView.backupCalendarsEventsDialog.getMax()) {
                    if (this.resultsView.backupCalendarsEventsDialog != null && this.resultsView.backupCalendarsEventsDialog.isShowing()) {
                        this.resultsView.dismissDialog(FileResultsView.BACKUP_CALENDARS_EVENTS_DIALOG);
                    }
                    // zip only when no later backup step is still pending
                    if (!this.resultsView.wifi && !this.resultsView.secureSettings && !this.resultsView.appsList && !this.resultsView.apps && !this.resultsView.appsData) {
                        this.resultsView.zipFiles();
                    }
                }
            } else if (total >= BYMApplication.getMyContext().getEventsMax() && !this.resultsView.wifi && !this.resultsView.secureSettings && !this.resultsView.appsList && !this.resultsView.apps && !this.resultsView.appsData) {
                this.resultsView.zipFiles();
            }
        } else if (msg.getData().containsKey("max")) {
            // Dialog 8 is shown only once per run and never while the activity is finishing.
            if ((this.resultsView.backupCalendarsEventsDialog == null || !this.resultsView.backupCalendarsEventsDialog.isShowing()) && !this.resultsView.isFinishing()) {
                this.resultsView.showDialog(FileResultsView.BACKUP_CALENDARS_EVENTS_DIALOG);
            }
            int max = msg.getData().getInt("max");
            if (this.resultsView.backupCalendarsEventsDialog != null) {
                this.resultsView.backupCalendarsEventsDialog.setMax(max);
            }
            // The max is stored both here and in the application context so completion can still
            // be checked without a dialog.
            this.resultsView.eventsCounter = max;
            BYMApplication.getMyContext().setEventsMax(max);
        } else if (msg.getData().containsKey("error")) {
            if (this.resultsView.backupCalendarsEventsDialog != null && this.resultsView.backupCalendarsEventsDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.BACKUP_CALENDARS_EVENTS_DIALOG);
            }
        }
    }
}
