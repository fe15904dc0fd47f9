package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import com.obratix.full.R;

import unnamed.BackupUtils;

/**
 * Restore-side handler for settings. It follows the bookmarks handler but has fewer later
 * categories to wait for and does not report provider errors.
 */
class RestoreSettingsHandler extends Handler {
    final FileResultsView resultsView;
    final String fileName;
    String previousText = "";
    String text;
    String textRestored;

    RestoreSettingsHandler(FileResultsView resultsView, String fileName) {
        this.resultsView = resultsView;
        this.fileName = fileName;
        // Resources are read only once the outer view is known
        this.text = this.resultsView.getResources().getString(R.string.processedSettings);
        this.textRestored = this.resultsView.getResources().getString(R.string.restoredSettings);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.getData().containsKey("total")) {
            if (this.resultsView.restoreSettingsDialog == null || !this.resultsView.restoreSettingsDialog.isShowing()) {
                // The text is captured only once per dialog session, so repeated "total" messages
                // overwrite the count line instead of adding to it.
                this.previousText = (String) this.resultsView.resultsText.getText();
                if (!this.resultsView.isFinishing()) {
                    this.resultsView.showDialog(FileResultsView.RESTORE_SETTINGS_DIALOG);
                }
            }
            this.resultsView.resultsText.setText(this.text + " " + msg.getData().getInt("total") + "\n" + this.previousText);
        } else if (msg.getData().containsKey("max")) {
            // Only apns, words, calendar and appsData are restored after settings, so only they
            // postpone the summary.
            if (!(this.resultsView.apns || this.resultsView.words || this.resultsView.calendar || this.resultsView.appsData)) {
                this.resultsView.restoreSummary();
            }
            if (this.resultsView.restoreSettingsDialog != null && this.resultsView.restoreSettingsDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.RESTORE_SETTINGS_DIALOG);
            }
            // The backup file is deleted on both completion and error.
            BackupUtils.deleteBackupFile(this.fileName, this.resultsView);
        } else if (msg.getData().containsKey("error")) {
            if (this.resultsView.restoreSettingsDialog != null && this.resultsView.restoreSettingsDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.RESTORE_SETTINGS_DIALOG);
            }
            BackupUtils.deleteBackupFile(this.fileName, this.resultsView);
        } else if (msg.getData().containsKey("restored")) {
            this.resultsView.settingsCounter = msg.getData().getInt("restored");
            // The restored count is placed above whatever is currently displayed.
            this.resultsView.resultsText.setText(this.textRestored + " " + this.resultsView.settingsCounter + "\n" + this.resultsView.resultsText.getText());
        }
    }
}
