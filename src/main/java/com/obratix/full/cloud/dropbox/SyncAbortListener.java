/*
 * Cancel button for the upload task's progress dialog. It sets the same application-wide stop flag
 * that the download loops check, dismisses the task's progress dialog and shows a user-aborted
 * error.
 */
package com.obratix.full.cloud.dropbox;

import android.content.Context;
import android.content.DialogInterface;

import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;

import unnamed.BackupUtils;

class SyncAbortListener implements DialogInterface.OnClickListener {
    final DropboxUploadTask task;
    final Context context;

    SyncAbortListener(DropboxUploadTask task, Context context) {
        this.task = task;
        this.context = context;
    }
    public void onClick(DialogInterface dialog, int which) {
        BYMApplication.getMyContext().setStop(true);
        task.progressDialog.dismiss();
        BackupUtils.showAlertDialogStrings(context, context.getResources().getString(R.string.error), context.getResources().getString(R.string.errorsUserAborted));
    }
}
