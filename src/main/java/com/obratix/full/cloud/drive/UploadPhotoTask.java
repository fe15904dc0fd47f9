/*
 * Uploads the photo at the activity's shared photo URI to Drive as a JPEG named after the local
 * file. On success, it shows a toast with the returned title and starts another capture. A
 * recoverable authorization error launches the recovery intent; other I/O errors are logged.
 */
package com.obratix.full.cloud.drive;

import android.util.Log;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;

import java.io.IOException;

import unnamed.BackupUtils;

class UploadPhotoTask implements Runnable {
	final DriveActivity activity;
	UploadPhotoTask(DriveActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		  try {
			  java.io.File fileContent = new java.io.File(DriveActivity.photoUri.getPath());
		    	FileContent mediaContent = new FileContent("image/jpeg", fileContent);
		    	com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
		    	body.setTitle(fileContent.getName());
		    	body.setMimeType("image/jpeg");
		    	// Insert sends the metadata and the file bytes together, and execute makes a
		    	// blocking network call.
		    	com.google.api.services.drive.model.File file = DriveActivity.driveService.files().insert(body, mediaContent).execute();
		    	if (file != null) {
		    	  activity.showToast("Photo uploaded: " + file.getTitle());
		    	  activity.capturePhoto();
		    	}
		  } catch (UserRecoverableAuthIOException e) {
			  // The request code lets the activity tell this result apart from its other results.
			  activity.startActivityForResult(e.getIntent(), DriveActivity.REQUEST_RECOVER_AUTH);
		  } catch (IOException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		  }
	}
}
