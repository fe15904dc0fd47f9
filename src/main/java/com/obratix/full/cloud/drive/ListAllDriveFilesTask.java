/*
 * Lists files on Drive in the background with the activity's shared Drive service and iterates
 * over the returned items. If Drive reports an authorization problem the user can resolve, the
 * error is logged and the recovery intent is launched for a result. Other I/O errors are written
 * to both the system log and the app log.
 */
package com.obratix.full.cloud.drive;

import android.util.Log;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;

import unnamed.BackupUtils;

class ListAllDriveFilesTask implements Runnable {
	final DriveActivity activity;
	final String folderName;
	ListAllDriveFilesTask(DriveActivity activity, String folderName) {
		this.activity = activity;
		this.folderName = folderName;
	}
	
	public void run() {
		try {
				File fileMetadata = new File();
		        fileMetadata.setTitle(folderName);
		        fileMetadata.setMimeType("application/vnd.google-apps.folder");
		        fileMetadata.set("trashed", false);
		        // The request is built on the static service, so that field must already be
		        // assigned when this task runs.
		        com.google.api.services.drive.Drive.Files.List fl = DriveActivity.driveService.files().list();
		        FileList fileList = fl.execute();
		        if (fileList != null) {
			        for (File f : fileList.getItems()) {
			        }
		        }
		  } catch (UserRecoverableAuthIOException e) {
			  // This catch comes before the IOException catch because it is a subclass of
			  // IOException; the reverse order would not compile.
			  Log.e("BackupYourMobile", e.getMessage(), e);
			  BackupUtils.writeLog(e.getMessage());
			  // The consent screen's result returns to the activity under REQUEST_RECOVER_AUTH.
			  activity.startActivityForResult(e.getIntent(), DriveActivity.REQUEST_RECOVER_AUTH);
		  } catch (IOException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		  }

	}
}
