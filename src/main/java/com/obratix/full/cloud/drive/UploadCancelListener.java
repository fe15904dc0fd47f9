/*
 * Handles the Cancel button on the upload progress dialog. It raises the app-wide stop flag,
 * closes the dialog and shows a user-aborted error.
 */
package com.obratix.full.cloud.drive;

import android.content.Context;
import android.content.DialogInterface;

import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;

import unnamed.BackupUtils;

class UploadCancelListener implements DialogInterface.OnClickListener {
	final DriveUploadTask task;
	final Context context;
	
	UploadCancelListener(DriveUploadTask task, Context context) {
		this.task = task;
		this.context = context;
	}

	public void onClick(DialogInterface dialog, int which) {
		// uploadAll checks this flag only before each file, so the upload in progress finishes
		// first.
		BYMApplication.getMyContext().setStop(true);
		task.progressDialog.dismiss();
		BackupUtils.showAlertDialogStrings(context,
				context.getResources().getString(R.string.error),
				context.getResources().getString(R.string.errorsUserAborted));
	}

}
