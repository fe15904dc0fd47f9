package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import com.obratix.full.R;

import unnamed.BackupUtils;

/**
 * Receives calendar restore messages and writes each count above the text that was shown when the
 * step began.
 */
class RestoreCalendarEventsHandler
extends Handler {
    String previousText = "";
    String text;
    String textRestored;
    final String fileName;
    final FileResultsView resultsView;

    RestoreCalendarEventsHandler(FileResultsView fileResultsView, String fileName) {
        this.resultsView = fileResultsView;
        this.fileName = fileName;
        this.text = this.resultsView.getResources().getString(R.string.processedCalendar);
        this.textRestored = this.resultsView.getResources().getString(R.string.restoredCalendar);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.getData().containsKey("total")) {
            // With no calendar on the device there is nowhere to restore events to, so the step is
            // ended by sending "error" to the restore handler.
            if (this.resultsView.calendarDAO.getCalendarCount() < 1) {
                String infoText = this.resultsView.getResources().getString(R.string.warnNoCalendar);
                String resultsViewText = (String)this.resultsView.resultsText.getText();
                this.resultsView.resultsText.setText(infoText + "\n" + resultsViewText);
                BackupUtils.sendIntProgress(this.resultsView.restoreCalendarsEventsHandler, "error", 0);
            } else if (!BackupUtils.isPreferenceTrue(BackupUtils.getActivityPreferences(this.resultsView), "to_default_calendar") && this.resultsView.calendarsCounter < 1) {
                String infoText = this.resultsView.getResources().getString(R.string.warnNoCalendarMatch);
                String resultsViewText = (String)this.resultsView.resultsText.getText();
                this.resultsView.resultsText.setText(infoText + "\n" + resultsViewText);
                BackupUtils.sendIntProgress(this.resultsView.restoreCalendarsEventsHandler, "error", 0);
            } else {
                // previousText is captured only when the dialog first opens, so repeated "total"
                // updates replace the progress line instead of stacking new ones.
                if (this.resultsView.restoreCalendarsEventsDialog == null || !this.resultsView.restoreCalendarsEventsDialog.isShowing()) {
                    this.previousText = (String)this.resultsView.resultsText.getText();
                    if (!this.resultsView.isFinishing()) {
                        this.resultsView.showDialog(FileResultsView.RESTORE_CALENDARS_EVENTS_DIALOG);
                    }
                }
                int total = msg.getData().getInt("total");
                this.resultsView.resultsText.setText(this.text + " " + total + "\n" + this.previousText);
            }
        } else if (msg.getData().containsKey("max")) {
            // "max" signals the end here; the summary is shown only if no later restore step
            // (wifi, secure settings, apps) will run.
            if (!this.resultsView.wifi && !this.resultsView.secureSettings && !this.resultsView.apps) {
                this.resultsView.restoreSummary();
            }
            if (this.resultsView.restoreCalendarsEventsDialog != null && this.resultsView.restoreCalendarsEventsDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.RESTORE_CALENDARS_EVENTS_DIALOG);
            }
            BackupUtils.deleteBackupFile(this.fileName, this.resultsView);
        } else if (msg.getData().containsKey("error")) {
            if (this.resultsView.restoreCalendarsEventsDialog != null && this.resultsView.restoreCalendarsEventsDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.RESTORE_CALENDARS_EVENTS_DIALOG);
            }
            BackupUtils.deleteBackupFile(this.fileName, this.resultsView);
        } else if (msg.getData().containsKey("restored")) {
            // "restored" prepends to the current text, so each such message adds another line.
            this.resultsView.eventsCounter = msg.getData().getInt("restored");
            this.resultsView.resultsText.setText(this.textRestored + " " + this.resultsView.eventsCounter + "\n" + this.resultsView.resultsText.getText());
        }
    }
}
