package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import com.obratix.full.R;

import org.apache.commons.lang.StringUtils;

import unnamed.BackupUtils;

/**
 * Restore-side handler for APNs. Its completion and error paths both dismiss dialog 20 and delete
 * the backup file.
 */
class RestoreApnsHandler extends Handler {
    final FileResultsView resultsView;
    final String fileName;
    String previousText = "";
    String text;
    String textRestored;

    RestoreApnsHandler(FileResultsView resultsView, String fileName) {
        this.resultsView = resultsView;
        this.fileName = fileName;
        // Resources are read only once the outer view is known
        this.text = this.resultsView.getResources().getString(R.string.processedApns);
        this.textRestored = this.resultsView.getResources().getString(R.string.restoredApns);
    }

    @Override
    public void handleMessage(Message msg) {
        String message;
        if (msg.getData().containsKey("total")) {
            if (this.resultsView.restoreApnsDialog == null || !this.resultsView.restoreApnsDialog.isShowing()) {
                // The text is captured on the first "total" of a session so that each later count
                // replaces the processed line.
                this.previousText = (String) this.resultsView.resultsText.getText();
                if (!this.resultsView.isFinishing()) {
                    this.resultsView.showDialog(FileResultsView.RESTORE_APNS_DIALOG);
                }
            }
            this.resultsView.resultsText.setText(this.text + " " + msg.getData().getInt("total") + "\n" + this.previousText);
        } else if (msg.getData().containsKey("max")) {
            // Only words, calendar and appsData come after APNs, so the summary waits only on
            // those.
            if (!(this.resultsView.words || this.resultsView.calendar || this.resultsView.appsData)) {
                this.resultsView.restoreSummary();
            }
            if (this.resultsView.restoreApnsDialog != null && this.resultsView.restoreApnsDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.RESTORE_APNS_DIALOG);
            }
            BackupUtils.deleteBackupFile(this.fileName, this.resultsView);
        } else if (msg.getData().containsKey("error")) {
            message = msg.getData().getString("error");
            // Provider failures are reported with the APN label. The dialog is then closed and the
            // file removed.
            if (StringUtils.isNotEmpty(message) && message.indexOf("provider_not_work") > -1) {
                BYMApplication.getMyContext().appendErrors(this.resultsView.getResources().getString(R.string.errorProviderNotWork, this.resultsView.getResources().getString(R.string.apns)) + "\n");
            }
            if (this.resultsView.restoreApnsDialog != null && this.resultsView.restoreApnsDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.RESTORE_APNS_DIALOG);
            }
            BackupUtils.deleteBackupFile(this.fileName, this.resultsView);
        } else if (msg.getData().containsKey("restored")) {
            this.resultsView.apnsCounter = msg.getData().getInt("restored");
            // The restored count is put above the current text, so it sits above the processed
            // line.
            this.resultsView.resultsText.setText(this.textRestored + " " + this.resultsView.apnsCounter + "\n" + this.resultsView.resultsText.getText());
        }
    }
}
