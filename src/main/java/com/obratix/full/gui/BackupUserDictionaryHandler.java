package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import com.obratix.full.R;

import org.apache.commons.lang.StringUtils;

/**
 * User dictionary backup handler for dialog 21. It zips either on completion or on error when no
 * later category remains.
 */
class BackupUserDictionaryHandler extends Handler {
    final FileResultsView resultsView;

    BackupUserDictionaryHandler(FileResultsView resultsView) {
        this.resultsView = resultsView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.getData().containsKey("total")) {
            int progress = msg.getData().getInt("total");
            if (this.resultsView.backupUserDictionaryDialog != null) {
                this.resultsView.backupUserDictionaryDialog.setProgress(progress);
                // Reaching the maximum closes the dialog. Zipping follows only if calendar, wifi,
                // secure settings and all app categories are unselected.
                if (progress >= this.resultsView.backupUserDictionaryDialog.getMax()) {
                    if (this.resultsView.backupUserDictionaryDialog != null && this.resultsView.backupUserDictionaryDialog.isShowing()) {
                        this.resultsView.dismissDialog(FileResultsView.BACKUP_USER_DICTIONARY_DIALOG);
                    }
                    if (!(this.resultsView.calendar || this.resultsView.wifi || this.resultsView.secureSettings || this.resultsView.appsList || this.resultsView.apps || this.resultsView.appsData)) {
                        this.resultsView.zipFiles();
                    }
                }
            } else if (progress >= BYMApplication.getMyContext().getWordsMax() && !this.resultsView.calendar && !this.resultsView.wifi && !this.resultsView.secureSettings && !this.resultsView.appsList && !this.resultsView.apps && !this.resultsView.appsData) {
                this.resultsView.zipFiles();
            }
        } else if (msg.getData().containsKey("max")) {
            if ((this.resultsView.backupUserDictionaryDialog == null || !this.resultsView.backupUserDictionaryDialog.isShowing()) && !this.resultsView.isFinishing()) {
                // The dialog is shown before setMax so that the field exists when the maximum is
                // applied.
                this.resultsView.showDialog(FileResultsView.BACKUP_USER_DICTIONARY_DIALOG);
            }
            int max = msg.getData().getInt("max");
            if (this.resultsView.backupUserDictionaryDialog != null) {
                this.resultsView.backupUserDictionaryDialog.setMax(max);
            }
            this.resultsView.wordsCounter = max;
            BYMApplication.getMyContext().setWordsMax(max);
        } else if (msg.getData().containsKey("error")) {
            if (msg.getData().containsKey("error")) {
                String message = msg.getData().getString("error");
                // Provider failures are added to the error list under the words label.
                if (StringUtils.isNotEmpty(message) && message.indexOf("provider_not_work") > -1) {
                    BYMApplication.getMyContext().appendErrors(this.resultsView.getResources().getString(R.string.errorProviderNotWork, this.resultsView.getResources().getString(R.string.words)) + "\n");
                }
            }
            // On error, zipping waits on calendar, wifi, secure settings and all app categories.
            if (!this.resultsView.calendar && !this.resultsView.wifi && !this.resultsView.secureSettings && !this.resultsView.appsList && !this.resultsView.apps && !this.resultsView.appsData) {
                this.resultsView.zipFiles();
            }
            if (this.resultsView.backupUserDictionaryDialog != null && this.resultsView.backupUserDictionaryDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.BACKUP_USER_DICTIONARY_DIALOG);
            }
        }
    }
}
