package com.obratix.full.gui;

import android.content.DialogInterface;

import com.obratix.full.R;

import unnamed.BackupUtils;

/**
 * Cancel handler for the contact-groups backup dialog. The stop flag is set before dismiss and
 * finish so the running task can notice the abort.
 */
class BackupContactGroupsCancelListener implements DialogInterface.OnClickListener {
    final FileResultsView fileResultsView;

    BackupContactGroupsCancelListener(FileResultsView fileResultsView) {
        super();
        this.fileResultsView = fileResultsView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BYMApplication.getMyContext().setStop(true);
        fileResultsView.backupContactGroupsDialog.dismiss();
        BackupUtils.showAlertDialogStrings(fileResultsView, fileResultsView.getResources().getString(R.string.error), fileResultsView.getResources().getString(R.string.errorsUserAborted));
        fileResultsView.finish();
    }
}
