/*
 * Cancel button on the download progress dialog. It sets the application-wide stop flag, closes
 * the progress dialog and shows a user-aborted error.
 */
package com.obratix.full.cloud.dropbox;

import android.content.Context;
import android.content.DialogInterface;

import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;

import unnamed.BackupUtils;

class DownloadCancelListener implements DialogInterface.OnClickListener {
    final DropboxFileDownloadTask task;
    final Context context;

    DownloadCancelListener(DropboxFileDownloadTask task, Context context) {
        this.task = task;
        this.context = context;
    }
    public void onClick(DialogInterface dialog, int which) {
        // The download loops read this flag only before each file, so a file already downloading
        // runs to its end.
        BYMApplication.getMyContext().setStop(true);
        task.progressDialog.dismiss();
        BackupUtils.showAlertDialogStrings(context, context.getResources().getString(R.string.error), context.getResources().getString(R.string.errorsUserAborted));
    }
}
