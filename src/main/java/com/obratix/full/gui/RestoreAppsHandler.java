package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import com.obratix.full.R;

import org.apache.commons.lang.StringUtils;

import unnamed.BackupUtils;

/**
 * Receives app restore messages; both "max" and "error" end the step.
 */
class RestoreAppsHandler
extends Handler {
    String previousText = "";
    String text;
    String textRestored;
    final String fileName;
    final FileResultsView resultsView;

    RestoreAppsHandler(FileResultsView fileResultsView, String fileName) {
        this.resultsView = fileResultsView;
        this.fileName = fileName;
        this.text = this.resultsView.getResources().getString(R.string.processedApps);
        this.textRestored = this.resultsView.getResources().getString(R.string.restoredApps);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.getData().containsKey("total")) {
            if (this.resultsView.restoreAppsDialog == null || !this.resultsView.restoreAppsDialog.isShowing()) {
                this.previousText = (String)this.resultsView.resultsText.getText();
                if (!this.resultsView.isFinishing()) {
                    this.resultsView.showDialog(FileResultsView.RESTORE_APPS_DIALOG);
                }
            }
            int total = msg.getData().getInt("total");
            this.resultsView.resultsText.setText(this.text + " " + total + "\n" + this.previousText);
        } else if (msg.getData().containsKey("max")) {
            if (!this.resultsView.appsData) {
                this.resultsView.restoreSummary();
            }
            if (this.resultsView.restoreAppsDialog != null && this.resultsView.restoreAppsDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.RESTORE_APPS_DIALOG);
            }
            BackupUtils.deleteBackupFile(this.fileName, this.resultsView);
        } else if (msg.getData().containsKey("error")) {
            String errorMessage = msg.getData().getString("error");
            // A provider failure is reported with the "apps" label filled into the shared error
            // string.
            if (StringUtils.isNotEmpty(errorMessage) && errorMessage.indexOf("provider_not_work") > -1) {
                BYMApplication.getMyContext().appendErrors(this.resultsView.getResources().getString(R.string.errorProviderNotWork, this.resultsView.getResources().getString(R.string.apps)) + "\n");
            }
            // Unlike the calendar, wifi and secure settings restores, an error here still shows
            // the summary when no apps data restore follows.
            if (!this.resultsView.appsData) {
                this.resultsView.restoreSummary();
            }
            if (this.resultsView.restoreAppsDialog != null && this.resultsView.restoreAppsDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.RESTORE_APPS_DIALOG);
            }
            BackupUtils.deleteBackupFile(this.fileName, this.resultsView);
        } else if (msg.getData().containsKey("restored")) {
            this.resultsView.appsCounter = msg.getData().getInt("restored");
            this.resultsView.resultsText.setText(this.textRestored + " " + this.resultsView.appsCounter + "\n" + this.resultsView.resultsText.getText());
        }
    }
}
