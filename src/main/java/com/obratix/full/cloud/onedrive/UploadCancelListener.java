/*
 * Cancel handler for the OneDrive upload dialog: it sets the application-wide stop flag that the
 * upload loops check before each file, closes the dialog and shows a user-aborted error.
 */
package com.obratix.full.cloud.onedrive;

import android.content.Context;
import android.content.DialogInterface;

import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;

import unnamed.BackupUtils;

class UploadCancelListener implements DialogInterface.OnClickListener{
	final OneDriveUploadTask uploadTask;
	final Context context;
	
	UploadCancelListener( OneDriveUploadTask task,Context context ) {
		this.uploadTask = task;	
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {		
		// The file being uploaded finishes first; the flag only stops a loop at its next check.
		BYMApplication.getMyContext().setStop(true);				
		uploadTask.progressDialog.dismiss();
		
		BackupUtils.showAlertDialogStrings(context, context.getResources().getString(R.string.error), context.getResources().getString(R.string.errorsUserAborted));
	}
	
}
