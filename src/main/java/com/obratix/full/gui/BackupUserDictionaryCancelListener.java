package com.obratix.full.gui;

import android.content.DialogInterface;

import com.obratix.full.R;

import unnamed.BackupUtils;

/**
 * Cancel handler for the user-dictionary backup dialog. The stop flag is set first so the worker
 * can end, then the abort is reported and the activity finishes.
 */
class BackupUserDictionaryCancelListener implements DialogInterface.OnClickListener {
    final FileResultsView fileResultsView;

    BackupUserDictionaryCancelListener(FileResultsView fileResultsView) {
        super();
        this.fileResultsView = fileResultsView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BYMApplication.getMyContext().setStop(true);
        fileResultsView.backupUserDictionaryDialog.dismiss();
        BackupUtils.showAlertDialogStrings(fileResultsView, fileResultsView.getResources().getString(R.string.error), fileResultsView.getResources().getString(R.string.errorsUserAborted));
        fileResultsView.finish();
    }
}
