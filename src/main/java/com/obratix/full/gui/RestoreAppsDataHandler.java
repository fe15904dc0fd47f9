package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import com.obratix.full.R;

import org.apache.commons.lang.StringUtils;

import unnamed.BackupUtils;

/**
 * Receives apps data restore messages; as the final step, "max" always shows the summary.
 */
class RestoreAppsDataHandler
extends Handler {
    String previousText = "";
    String text;
    String textRestored;
    final String fileName;
    final FileResultsView resultsView;

    RestoreAppsDataHandler(FileResultsView fileResultsView, String fileName) {
        this.resultsView = fileResultsView;
        this.fileName = fileName;
        this.text = this.resultsView.getResources().getString(R.string.processedAppsData);
        this.textRestored = this.resultsView.getResources().getString(R.string.restoredAppsData);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.getData().containsKey("total")) {
            if (this.resultsView.restoreAppsDataDialog == null || !this.resultsView.restoreAppsDataDialog.isShowing()) {
                this.previousText = (String)this.resultsView.resultsText.getText();
                if (!this.resultsView.isFinishing()) {
                    this.resultsView.showDialog(FileResultsView.RESTORE_APPS_DATA_DIALOG);
                }
            }
            int total = msg.getData().getInt("total");
            this.resultsView.resultsText.setText(this.text + " " + total + "\n" + this.previousText);
        } else if (msg.getData().containsKey("max")) {
            this.resultsView.restoreSummary();
            if (this.resultsView.restoreAppsDataDialog != null && this.resultsView.restoreAppsDataDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.RESTORE_APPS_DATA_DIALOG);
            }
            BackupUtils.deleteBackupFile(this.fileName, this.resultsView);
        } else if (msg.getData().containsKey("error")) {
            String errorMessage = msg.getData().getString("error");
            // The provider failure message names apps data, through the same format string as the
            // apps handler.
            if (StringUtils.isNotEmpty(errorMessage) && errorMessage.indexOf("provider_not_work") > -1) {
                BYMApplication.getMyContext().appendErrors(this.resultsView.getResources().getString(R.string.errorProviderNotWork, this.resultsView.getResources().getString(R.string.appsData)) + "\n");
            }
            if (this.resultsView.restoreAppsDataDialog != null && this.resultsView.restoreAppsDataDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.RESTORE_APPS_DATA_DIALOG);
            }
            // Errors also close out the restore, so the archive is finished on every ending.
            BackupUtils.deleteBackupFile(this.fileName, this.resultsView);
        } else if (msg.getData().containsKey("restored")) {
            this.resultsView.appsDataCounter = msg.getData().getInt("restored");
            this.resultsView.resultsText.setText(this.textRestored + " " + this.resultsView.appsDataCounter + "\n" + this.resultsView.resultsText.getText());
        }
    }
}
