package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import com.obratix.full.R;

import org.apache.commons.lang.StringUtils;

import unnamed.BackupUtils;

/**
 * Receives wifi restore messages; "max" and "error" both end the step and call deleteBackupFile with
 * the archive name.
 */
class RestoreWifiHandler
extends Handler {
    String previousText = "";
    String text;
    String textRestored;
    final String fileName;
    final FileResultsView resultsView;

    RestoreWifiHandler(FileResultsView fileResultsView, String fileName) {
        this.resultsView = fileResultsView;
        this.fileName = fileName;
        this.text = this.resultsView.getResources().getString(R.string.processedWifi);
        this.textRestored = this.resultsView.getResources().getString(R.string.restoredWifi);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.getData().containsKey("total")) {
            // previousText is taken only when the dialog first opens, so the progress line is
            // replaced on each update.
            if (this.resultsView.restoreWifiDialog == null || !this.resultsView.restoreWifiDialog.isShowing()) {
                this.previousText = (String)this.resultsView.resultsText.getText();
                if (!this.resultsView.isFinishing()) {
                    this.resultsView.showDialog(FileResultsView.RESTORE_WIFI_DIALOG);
                }
            }
            int total = msg.getData().getInt("total");
            this.resultsView.resultsText.setText(this.text + " " + total + "\n" + this.previousText);
        } else if (msg.getData().containsKey("max")) {
            // The summary is deferred while secure settings, apps or apps data restores remain.
            if (!this.resultsView.secureSettings && !this.resultsView.apps && !this.resultsView.appsData) {
                this.resultsView.restoreSummary();
            }
            if (this.resultsView.restoreWifiDialog != null && this.resultsView.restoreWifiDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.RESTORE_WIFI_DIALOG);
            }
            BackupUtils.deleteBackupFile(this.fileName, this.resultsView);
        } else if (msg.getData().containsKey("error")) {
            // getString may give null; isNotEmpty guards the indexOf call.
            String errorMessage = msg.getData().getString("error");
            if (StringUtils.isNotEmpty(errorMessage) && errorMessage.indexOf("wifi_file_not_exist") > -1) {
                BYMApplication.getMyContext().appendErrors(this.resultsView.getResources().getString(R.string.errorWifiConfigNotFound) + "\n");
            }
            if (this.resultsView.restoreWifiDialog != null && this.resultsView.restoreWifiDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.RESTORE_WIFI_DIALOG);
            }
            BackupUtils.deleteBackupFile(this.fileName, this.resultsView);
        } else if (msg.getData().containsKey("restored")) {
            this.resultsView.wifiCounter = msg.getData().getInt("restored");
            this.resultsView.resultsText.setText(this.textRestored + " " + this.resultsView.wifiCounter + "\n" + this.resultsView.resultsText.getText());
        }
    }
}
