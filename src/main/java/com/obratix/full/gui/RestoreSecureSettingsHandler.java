package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import com.obratix.full.R;

import unnamed.BackupUtils;

/**
 * Receives secure settings restore messages; "max" marks completion and "error" ends the step the
 * same way apart from the summary.
 */
class RestoreSecureSettingsHandler
extends Handler {
    String previousText = "";
    String text;
    String textRestored;
    final String fileName;
    final FileResultsView resultsView;

    RestoreSecureSettingsHandler(FileResultsView fileResultsView, String fileName) {
        this.resultsView = fileResultsView;
        this.fileName = fileName;
        this.text = this.resultsView.getResources().getString(R.string.processedSecureSettings);
        this.textRestored = this.resultsView.getResources().getString(R.string.restoredSecureSettings);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.getData().containsKey("total")) {
            // Capturing the text only on first show keeps the progress line from repeating.
            if (this.resultsView.restoreSecureSettingsDialog == null || !this.resultsView.restoreSecureSettingsDialog.isShowing()) {
                this.previousText = (String)this.resultsView.resultsText.getText();
                if (!this.resultsView.isFinishing()) {
                    this.resultsView.showDialog(FileResultsView.RESTORE_SECURE_SETTINGS_DIALOG);
                }
            }
            int total = msg.getData().getInt("total");
            this.resultsView.resultsText.setText(this.text + " " + total + "\n" + this.previousText);
        } else if (msg.getData().containsKey("max")) {
            // The summary waits while an apps or apps data restore is still to come.
            if (!this.resultsView.apps && !this.resultsView.appsData) {
                this.resultsView.restoreSummary();
            }
            if (this.resultsView.restoreSecureSettingsDialog != null && this.resultsView.restoreSecureSettingsDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.RESTORE_SECURE_SETTINGS_DIALOG);
            }
            BackupUtils.deleteBackupFile(this.fileName, this.resultsView);
        } else if (msg.getData().containsKey("error")) {
            if (this.resultsView.restoreSecureSettingsDialog != null && this.resultsView.restoreSecureSettingsDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.RESTORE_SECURE_SETTINGS_DIALOG);
            }
            // deleteBackupFile runs on error too, so the restore is closed out whichever way it ends.
            BackupUtils.deleteBackupFile(this.fileName, this.resultsView);
        } else if (msg.getData().containsKey("restored")) {
            this.resultsView.secureSettingsCounter = msg.getData().getInt("restored");
            this.resultsView.resultsText.setText(this.textRestored + " " + this.resultsView.secureSettingsCounter + "\n" + this.resultsView.resultsText.getText());
        }
    }
}
