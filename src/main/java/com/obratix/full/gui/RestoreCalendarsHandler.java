package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import com.obratix.full.R;

/**
 * Calendar restore handler for dialog 24. It stores the read count but deletes no backup file and
 * handles no "restored" message.
 */
class RestoreCalendarsHandler extends Handler {
    final FileResultsView resultsView;
    String previousText = "";
    String text;

    RestoreCalendarsHandler(FileResultsView resultsView) {
        this.resultsView = resultsView;
        // Resources are read only once the outer view is known
        this.text = this.resultsView.getResources().getString(R.string.readedCalendars);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.getData().containsKey("total")) {
            if (this.resultsView.restoreCalendarsDialog == null || !this.resultsView.restoreCalendarsDialog.isShowing()) {
                // The text is captured on the first progress message so that later counts replace
                // the read line.
                this.previousText = (String) this.resultsView.resultsText.getText();
                if (!this.resultsView.isFinishing()) {
                    this.resultsView.showDialog(FileResultsView.RESTORE_CALENDARS_DIALOG);
                }
            }
            // The latest "total" is stored as the calendar count, which is then shown above the
            // captured text.
            this.resultsView.calendarsCounter = msg.getData().getInt("total");
            this.resultsView.resultsText.setText(this.text + " " + this.resultsView.calendarsCounter + "\n" + this.previousText);
        } else if (msg.getData().containsKey("max")) {
            // The summary waits while the calendar or appsData flags are set.
            if (!(this.resultsView.calendar || this.resultsView.appsData)) {
                this.resultsView.restoreSummary();
            }
            if (this.resultsView.restoreCalendarsDialog != null && this.resultsView.restoreCalendarsDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.RESTORE_CALENDARS_DIALOG);
            }
        } else if (msg.getData().containsKey("error") && this.resultsView.restoreCalendarsDialog != null && this.resultsView.restoreCalendarsDialog.isShowing()) {
            this.resultsView.dismissDialog(FileResultsView.RESTORE_CALENDARS_DIALOG);
        }
    }
}
