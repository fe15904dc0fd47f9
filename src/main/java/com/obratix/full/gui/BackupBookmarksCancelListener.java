package com.obratix.full.gui;

import android.content.DialogInterface;

import com.obratix.full.R;

import unnamed.BackupUtils;

/**
 * Cancel handler for the bookmarks backup dialog. The stop flag is set before anything else, then
 * the abort is reported and the activity finishes.
 */
class BackupBookmarksCancelListener implements DialogInterface.OnClickListener {
    final FileResultsView fileResultsView;

    BackupBookmarksCancelListener(FileResultsView fileResultsView) {
        super();
        this.fileResultsView = fileResultsView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BYMApplication.getMyContext().setStop(true);
        fileResultsView.backupBookmarksDialog.dismiss();
        BackupUtils.showAlertDialogStrings(fileResultsView, fileResultsView.getResources().getString(R.string.error), fileResultsView.getResources().getString(R.string.errorsUserAborted));
        fileResultsView.finish();
    }
}
