/*
 * Aborts a running OneDrive download from the progress dialog's negative button. It sets the
 * application-wide stop flag, which the download task checks before each file, then closes the
 * dialog and shows a user-aborted error.
 */
package com.obratix.full.cloud.onedrive;

import android.content.Context;
import android.content.DialogInterface;

import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;

import unnamed.BackupUtils;

class DownloadCancelListener implements DialogInterface.OnClickListener {
	final OneDriveDownloadTask task;
	final Context context;
	
	DownloadCancelListener(OneDriveDownloadTask task, Context context) {
		this.task = task;
		this.context = context;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		BYMApplication.getMyContext().setStop(true);
		task.mDialog.dismiss();
		BackupUtils.showAlertDialogStrings(context, 
				context.getResources().getString(R.string.error),
				context.getResources().getString(R.string.errorsUserAborted));
	}
}
