package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import com.obratix.full.R;

import unnamed.BackupUtils;

/**
 * Restore-side handler for preferred APNs, using dialog 26. Unlike its siblings, it dismisses the
 * dialog before showing the summary.
 */
class RestorePreferredApnsHandler extends Handler {
    final FileResultsView resultsView;
    final String fileName;
    String previousText = "";
    String text;
    String textRestored;

    RestorePreferredApnsHandler(FileResultsView resultsView, String fileName) {
        this.resultsView = resultsView;
        this.fileName = fileName;
        // Resources are read only once the outer view is known
        this.text = this.resultsView.getResources().getString(R.string.processedPrefApns);
        this.textRestored = this.resultsView.getResources().getString(R.string.restoredPrefApns);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.getData().containsKey("total")) {
            if (this.resultsView.restoreApnsPreferredDialog == null || !this.resultsView.restoreApnsPreferredDialog.isShowing()) {
                // The text is captured only while the dialog is closed, which keeps a single
                // processed line during progress.
                this.previousText = (String) this.resultsView.resultsText.getText();
                if (!this.resultsView.isFinishing()) {
                    this.resultsView.showDialog(FileResultsView.RESTORE_APNS_PREFERRED_DIALOG);
                }
            }
            this.resultsView.resultsText.setText(this.text + " " + msg.getData().getInt("total") + "\n" + this.previousText);
        } else if (msg.getData().containsKey("max")) {
            if (this.resultsView.restoreApnsPreferredDialog != null && this.resultsView.restoreApnsPreferredDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.RESTORE_APNS_PREFERRED_DIALOG);
            }
            // The summary is shown only when words, calendar and appsData restores are not
            // pending.
            if (!(this.resultsView.words || this.resultsView.calendar || this.resultsView.appsData)) {
                this.resultsView.restoreSummary();
            }
            // The backup file is deleted after the summary decision on completion, and also on
            // error.
            BackupUtils.deleteBackupFile(this.fileName, this.resultsView);
        } else if (msg.getData().containsKey("error")) {
            if (this.resultsView.restoreApnsPreferredDialog != null && this.resultsView.restoreApnsPreferredDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.RESTORE_APNS_PREFERRED_DIALOG);
            }
            BackupUtils.deleteBackupFile(this.fileName, this.resultsView);
        } else if (msg.getData().containsKey("restored")) {
            this.resultsView.apnsPreferredCounter = msg.getData().getInt("restored");
            // The final count is prepended to the current text rather than the captured one.
            this.resultsView.resultsText.setText(this.textRestored + " " + this.resultsView.apnsPreferredCounter + "\n" + this.resultsView.resultsText.getText());
        }
    }
}
