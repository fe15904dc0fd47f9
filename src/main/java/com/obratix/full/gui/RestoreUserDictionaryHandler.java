package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import com.obratix.full.R;

import org.apache.commons.lang.StringUtils;

import unnamed.BackupUtils;

/**
 * User dictionary restore handler for dialog 22. Its completion and error paths both delete the
 * backup file.
 */
class RestoreUserDictionaryHandler extends Handler {
    final FileResultsView resultsView;
    final String fileName;
    String previousText = "";
    String text;
    String textRestored;

    RestoreUserDictionaryHandler(FileResultsView resultsView, String fileName) {
        this.resultsView = resultsView;
        this.fileName = fileName;
        // Resources are read only once the outer view is known
        this.text = this.resultsView.getResources().getString(R.string.processedWords);
        this.textRestored = this.resultsView.getResources().getString(R.string.restoredWords);
    }

    @Override
    public void handleMessage(Message msg) {
        String message;
        if (msg.getData().containsKey("total")) {
            if (this.resultsView.restoreUserDictionaryDialog == null || !this.resultsView.restoreUserDictionaryDialog.isShowing()) {
                // The text before the restore is captured once, so the processed count line is
                // replaced rather than repeated.
                this.previousText = (String) this.resultsView.resultsText.getText();
                if (!this.resultsView.isFinishing()) {
                    this.resultsView.showDialog(FileResultsView.RESTORE_USER_DICTIONARY_DIALOG);
                }
            }
            this.resultsView.resultsText.setText(this.text + " " + msg.getData().getInt("total") + "\n" + this.previousText);
        } else if (msg.getData().containsKey("max")) {
            // Only calendar and appsData are restored later, so only they postpone the summary.
            if (!(this.resultsView.calendar || this.resultsView.appsData)) {
                this.resultsView.restoreSummary();
            }
            if (this.resultsView.restoreUserDictionaryDialog != null && this.resultsView.restoreUserDictionaryDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.RESTORE_USER_DICTIONARY_DIALOG);
            }
            BackupUtils.deleteBackupFile(this.fileName, this.resultsView);
        } else if (msg.getData().containsKey("error")) {
            message = msg.getData().getString("error");
            // Errors containing "provider_not_work" are added to the list with the words label.
            if (StringUtils.isNotEmpty(message) && message.indexOf("provider_not_work") > -1) {
                BYMApplication.getMyContext().appendErrors(this.resultsView.getResources().getString(R.string.errorProviderNotWork, this.resultsView.getResources().getString(R.string.words)) + "\n");
            }
            if (this.resultsView.restoreUserDictionaryDialog != null && this.resultsView.restoreUserDictionaryDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.RESTORE_USER_DICTIONARY_DIALOG);
            }
            // The backup file is removed on error as well.
            BackupUtils.deleteBackupFile(this.fileName, this.resultsView);
        } else if (msg.getData().containsKey("restored")) {
            this.resultsView.wordsCounter = msg.getData().getInt("restored");
            // The restored count goes above the displayed text.
            this.resultsView.resultsText.setText(this.textRestored + " " + this.resultsView.wordsCounter + "\n" + this.resultsView.resultsText.getText());
        }
    }
}
