package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import com.obratix.full.R;

import org.apache.commons.lang.StringUtils;

/**
 * Receives wifi backup progress; wifi comes after calendar events, so only the later steps are
 * checked before zipping.
 */
class BackupWifiHandler
extends Handler {
    final FileResultsView resultsView;

    BackupWifiHandler(FileResultsView fileResultsView) {
        this.resultsView = fileResultsView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.getData().containsKey("total")) {
            int total = msg.getData().getInt("total");
            if (this.resultsView.backupWifiDialog != null) {
                this.resultsView.backupWifiDialog.setProgress(total);
                if (total >= this.resultsView.backupWifiDialog.getMax()) {
                    if (this.resultsView.backupWifiDialog != null && this.resultsView.backupWifiDialog.isShowing()) {
                        this.resultsView.dismissDialog(FileResultsView.BACKUP_WIFI_DIALOG);
                    }
                    if (!this.resultsView.secureSettings && !this.resultsView.appsList && !this.resultsView.apps && !this.resultsView.appsData) {
                        this.resultsView.zipFiles();
                    }
                }
            } else if (total >= BYMApplication.getMyContext().getWifiMax() && !this.resultsView.secureSettings && !this.resultsView.appsList && !this.resultsView.apps && !this.resultsView.appsData) {
                this.resultsView.zipFiles();
            }
        } else if (msg.getData().containsKey("max")) {
            if ((this.resultsView.backupWifiDialog == null || !this.resultsView.backupWifiDialog.isShowing()) && !this.resultsView.isFinishing()) {
                this.resultsView.showDialog(FileResultsView.BACKUP_WIFI_DIALOG);
            }
            int max = msg.getData().getInt("max");
            if (this.resultsView.backupWifiDialog != null) {
                this.resultsView.backupWifiDialog.setMax(max);
            }
            this.resultsView.wifiCounter = max;
            BYMApplication.getMyContext().setWifiMax(max);
        } else if (msg.getData().containsKey("error")) {
            // Unlike the other backup handlers, a wifi error still zips, so a missing wifi config
            // does not stop the archive from being made.
            String errorMessage;
            // A missing config file is recorded as a readable error; any other error text is not
            // reported.
            if (msg.getData().containsKey("error") && StringUtils.isNotEmpty(errorMessage = msg.getData().getString("error")) && errorMessage.indexOf("wifi_file_not_exist") > -1) {
                BYMApplication.getMyContext().appendErrors(this.resultsView.getResources().getString(R.string.errorWifiConfigNotFound) + "\n");
            }
            if (!this.resultsView.secureSettings && !this.resultsView.appsList && !this.resultsView.apps && !this.resultsView.appsData) {
                this.resultsView.zipFiles();
            }
            if (this.resultsView.backupWifiDialog != null && this.resultsView.backupWifiDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.BACKUP_WIFI_DIALOG);
            }
        }
    }
}
