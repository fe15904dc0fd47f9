/*
 * Handles the Cancel button on the download progress dialog. It raises the app-wide stop flag,
 * closes the dialog and tells the user the download was aborted.
 */
package com.obratix.full.cloud.drive;

import android.content.Context;
import android.content.DialogInterface;

import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;

import unnamed.BackupUtils;

class DownloadCancelListener implements DialogInterface.OnClickListener {
	final DriveDownloadTask task;
	final Context context;

	DownloadCancelListener(DriveDownloadTask task, Context context) {
		this.task = task;
		this.context = context;
	}

	public void onClick(DialogInterface dialog, int which) {
		// DriveDownloadTask checks this flag only before each file, so the file being copied
		// finishes first. The task itself is not cancelled from here.
		BYMApplication.getMyContext().setStop(true);
		task.progressDialog.dismiss();
		BackupUtils.showAlertDialogStrings(context,
				context.getResources().getString(R.string.error),
				context.getResources().getString(R.string.errorsUserAborted));
	}
}
