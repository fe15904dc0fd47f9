package com.obratix.full.gui;

import android.content.DialogInterface;

import com.obratix.full.R;

import unnamed.BackupUtils;

/**
 * Cancel handler for the preferred-APN backup dialog. It sets the stop flag, dismisses the dialog,
 * reports the user abort and finishes the activity.
 */
class BackupPreferredApnsCancelListener implements DialogInterface.OnClickListener {
    final FileResultsView fileResultsView;

    BackupPreferredApnsCancelListener(FileResultsView fileResultsView) {
        super();
        this.fileResultsView = fileResultsView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BYMApplication.getMyContext().setStop(true);
        fileResultsView.backupApnsPreferredDialog.dismiss();
        BackupUtils.showAlertDialogStrings(fileResultsView, fileResultsView.getResources().getString(R.string.error), fileResultsView.getResources().getString(R.string.errorsUserAborted));
        fileResultsView.finish();
    }
}
