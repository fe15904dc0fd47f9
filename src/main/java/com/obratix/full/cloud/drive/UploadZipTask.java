/*
 * Uploads the zip file at the given path to Drive, titled with its file name and typed as
 * application/zip. A recoverable authorization error is logged and launches the recovery intent
 * for a result. Other I/O errors are only logged. Both error paths return without retrying.
 */
package com.obratix.full.cloud.drive;

import android.util.Log;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;

import java.io.IOException;

import unnamed.BackupUtils;

class UploadZipTask implements Runnable {
	final DriveActivity activity;
	final String filePath;
	UploadZipTask(DriveActivity activity, String filePath) {
		this.activity = activity;
		this.filePath = filePath;
	}
	
	public void run() {
		  try {
			    java.io.File fileContent = new java.io.File(filePath);
		    	FileContent mediaContent = new FileContent("application/zip", fileContent);
		    	com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
		    	body.setTitle(fileContent.getName());
		    	body.setMimeType("application/zip");
		    	// Insert sends the metadata and the file bytes together, and execute makes a
		    	// blocking network call.
		    	com.google.api.services.drive.model.File file = DriveActivity.driveService.files().insert(body, mediaContent).execute();
		  } catch (UserRecoverableAuthIOException e) {
		    Log.e("BackupYourMobile", e.getMessage(), e);
		    BackupUtils.writeLog(e.getMessage());
		    // The consent screen's result returns to the activity under REQUEST_RECOVER_AUTH.
		    activity.startActivityForResult(e.getIntent(), DriveActivity.REQUEST_RECOVER_AUTH);
		    return;
		  } catch (IOException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
		    BackupUtils.writeLog(e.getMessage());
	    	return;
		  }
	}
}
