package com.obratix.full.gui;

import android.os.Handler;
import android.os.Message;

import com.obratix.full.R;

import org.apache.commons.lang.StringUtils;

import unnamed.BackupUtils;

/**
 * Restore-side handler for bookmarks: "total" reports progress, "max" ends the restore, "error"
 * aborts it, and "restored" records the final count. Both end paths delete the backup file.
 */
class RestoreBookmarksHandler extends Handler {
    final FileResultsView resultsView;
    final String fileName;
    String previousText = "";
    String text;
    String textRestored;

    RestoreBookmarksHandler(FileResultsView resultsView, String fileName) {
        this.resultsView = resultsView;
        this.fileName = fileName;
        // Resources are read only once the outer view is known
        this.text = this.resultsView.getResources().getString(R.string.processedBookmarks);
        this.textRestored = this.resultsView.getResources().getString(R.string.restoredBookmarks);
    }

    @Override
    public void handleMessage(Message msg) {
        String message;
        if (msg.getData().containsKey("total")) {
            if (this.resultsView.restoreBookmarksDialog == null || !this.resultsView.restoreBookmarksDialog.isShowing()) {
                // The text is captured only when the dialog is not yet up, so every later progress
                // line replaces the previous count instead of stacking onto it.
                this.previousText = (String) this.resultsView.resultsText.getText();
                if (!this.resultsView.isFinishing()) {
                    this.resultsView.showDialog(FileResultsView.RESTORE_BOOKMARKS_DIALOG);
                }
            }
            // For example, a total of 5 gives the processed label, a space, 5, a newline, and then
            // the text that was shown before the restore started.
            this.resultsView.resultsText.setText(this.text + " " + msg.getData().getInt("total") + "\n" + this.previousText);
        } else if (msg.getData().containsKey("max")) {
            // The summary is shown only when no later restore category is still pending; otherwise
            // that category's handler shows it.
            if (!(this.resultsView.settings || this.resultsView.apns || this.resultsView.words || this.resultsView.calendar || this.resultsView.appsData)) {
                this.resultsView.restoreSummary();
            }
            if (this.resultsView.restoreBookmarksDialog != null && this.resultsView.restoreBookmarksDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.RESTORE_BOOKMARKS_DIALOG);
            }
            BackupUtils.deleteBackupFile(this.fileName, this.resultsView);
        } else if (msg.getData().containsKey("error")) {
            message = msg.getData().getString("error");
            // A provider failure is added to the shared error list under the bookmarks label.
            // Other error texts are dropped here.
            if (StringUtils.isNotEmpty(message) && message.indexOf("provider_not_work") > -1) {
                BYMApplication.getMyContext().appendErrors(this.resultsView.getResources().getString(R.string.errorProviderNotWork, this.resultsView.getResources().getString(R.string.bookmarks)) + "\n");
            }
            if (this.resultsView.restoreBookmarksDialog != null && this.resultsView.restoreBookmarksDialog.isShowing()) {
                this.resultsView.dismissDialog(FileResultsView.RESTORE_BOOKMARKS_DIALOG);
            }
            BackupUtils.deleteBackupFile(this.fileName, this.resultsView);
        } else if (msg.getData().containsKey("restored")) {
            this.resultsView.bookmarksCounter = msg.getData().getInt("restored");
            // The restored count is put above the current text instead of the captured text, so
            // the processed line stays visible.
            this.resultsView.resultsText.setText(this.textRestored + " " + this.resultsView.bookmarksCounter + "\n" + this.resultsView.resultsText.getText());
        }
    }
}
