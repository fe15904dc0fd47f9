/*
 * Uploads local backup zips, app files and app-data files to Google Drive behind a cancellable
 * progress dialog. The constructor reads the local directories and file lists and sets the dialog
 * maximum to their combined size. uploadAll then walks the three lists in order on a background
 * thread, sharing one progress counter and the stop flag set by UploadCancelListener. Backup zips
 * go through uploadZip, which finds a same-named zip in parentId and inserts, replaces or skips it
 * by size, then updates the stored backup counter and safety level. showResult closes the dialog
 * and reports success or the stored error message.
 */
package com.obratix.full.cloud.drive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;
import com.obratix.full.gui.Constans;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.ChildList;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import unnamed.AppEntry;
import unnamed.BackupUtils;
import unnamed.SafFileHelper;

public class DriveUploadTask extends AsyncTask<Void, Long, Boolean> {

	/**
	 * Static, so all instances share one Drive client, and each constructor replaces it.
	 */
	private static Drive driveService;
	private Context context;
	private String parentId;
	private List<String> filesList;
	private int totalCount;
	final ProgressDialog progressDialog;
	private List<String> appFiles;
	private List<String> appDataFiles;
	private String workDir;
	private String appDir;
	/**
	 * The *Dir fields are the folders checked by SafFileHelper.copyFileFromSafIfMissing. The *Root
	 * fields are the paths that app and app-data files are uploaded from and deleted at.
	 */
	private String appDataDir;
	private String appDirRoot;
	private String appDataRoot;
	private String errorMessage;
	private DriveBackup fileAccess;
	private GoogleAccountCredential credential;

	public DriveUploadTask(Context ctx, Drive driveService, DriveActivity activity, String parentId, DriveBackup driveBackup) {
		super();
		context = ctx;
		DriveUploadTask.driveService = driveService;
		this.parentId = parentId;
		this.fileAccess = driveBackup;
		progressDialog = new ProgressDialog(ctx);
		// totalCount is not yet computed here. The real maximum is set once the file lists have
		// been read below.
		progressDialog.setMax(totalCount);
		progressDialog.setMessage(context.getResources().getString(R.string.dropboxUploadingFiles));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setCancelable(false);
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel),
				new UploadCancelListener(this, ctx));
		// Clears a stop flag left by an earlier cancel. Otherwise uploadAll would break on its
		// first file.
		BYMApplication.getMyContext().setStop(false);
		progressDialog.show();
		workDir = BackupUtils.getWorkingDirectory(ctx);
		appDir = BackupUtils.getApplicationsFolder(ctx);

		appDataDir = BackupUtils.getApplicationsDataFolder(ctx);
		appDirRoot = BackupUtils.getApplicationsDirectory(ctx);
		appDataRoot = BackupUtils.getApplicationsDataDirectory(ctx);
		// listBackupFiles must not return null, since its size is read without a check. The other
		// two lists may be null.
		filesList = BackupUtils.listBackupFiles(ctx);
		appFiles = BackupUtils.listAppFiles(ctx);
		appDataFiles = BackupUtils.listAppDataFiles(ctx);
		// For example, 4 backup zips, 2 app files and 3 app-data files give a maximum of 9.
		totalCount = filesList.size();
		if (appFiles != null) {
			totalCount += appFiles.size();
		}
		if (appDataFiles != null) {
			totalCount += appDataFiles.size();
		}
		progressDialog.setMax(totalCount);
		BackupUtils.writeLog("work dir" + workDir);
		BackupUtils.writeLog("files amnt:" + totalCount);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return uploadAll(params);
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		updateProgress(values);
	};

	@Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}

	/**
	 * Returns true only when no backup-zip upload failed; failures in the app and app-data loops do
	 * not change the result.
	 */
	protected Boolean uploadAll(Void... params) {
		// One counter runs through all three loops, so the bar climbs steadily toward totalCount.
		long currentCount = 0;
		errorMessage = null;
		try {
			for (String filePath : filesList) {
				BackupUtils.writeLog("file:" + filePath);
				try {
					if (BYMApplication.getMyContext().isStop()) {
						cancel(true);
						break;
					}
					// When this reports that a copy was made, the file at workDir + filePath is
					// deleted after the upload.
					boolean fileCopied = SafFileHelper.copyFileFromSafIfMissing(context, workDir + filePath);
					// On API 21+ with a storage-tree working directory, the upload reads from the
					// local path that SafFileHelper resolves for the file. Otherwise it reads
					// workDir + filePath directly.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(context))){
						if (!uploadZip(SafFileHelper.getLocalFilePath(context, workDir + filePath))) {
							errorMessage = context.getResources().getString(R.string.unknownError);
						}
					} else {
						if (!uploadZip(workDir + filePath)) {
							errorMessage = context.getResources().getString(R.string.unknownError);
						}
					}
					if (fileCopied) {
						new File(workDir + filePath).delete();
					}
					// Progress also advances when uploadZip failed; only a thrown exception skips
					// it.
					publishProgress(++currentCount);
				} catch (Exception e) {
					Log.e("BackupYourMobile", e.getMessage(), e);
					BackupUtils.logMessageWithException("BackupYourMobile", e);
					errorMessage = context.getResources().getString(R.string.unknownError);
				}
			}
		} catch (OutOfMemoryError e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.logMessageWithException("BackupYourMobile", e);
			BackupUtils.showAlertDialogOk(context, context.getResources().getString(R.string.error),
					context.getResources().getString(R.string.outOfMemoryError));
		}
		// As in the constructor, a null appFiles list is treated as empty.
		for (String filePath : appFiles != null ? appFiles : new LinkedList<String>()) {
			if (BYMApplication.getMyContext().isStop()) {
				cancel(true);
				break;
			}
			BackupUtils.writeLog("app:" + filePath);
			boolean fileCopied = SafFileHelper.copyFileFromSafIfMissing(context, appDir + filePath);
			try {
				fileAccess.uploadToAppsFolder(appDirRoot + filePath);
			} catch (DriveConfigException e) {
				// Shows the alert and moves on, so each damaged-config failure raises its own
				// alert.
				BackupUtils.showAlertDialogResource(context, R.string.error, R.string.driveConfigDamaged);
			}
			if (fileCopied) {
				new File(appDirRoot + filePath).delete();
			}
			publishProgress(++currentCount);
		}
		// Same steps as the app loop: it uses the app-data folders and uploadToAppsDataFolder.
		for (String filePath : appDataFiles != null ? appDataFiles : new LinkedList<String>()) {
			if (BYMApplication.getMyContext().isStop()) {
				cancel(true);
				break;
			}
			BackupUtils.writeLog("app data:" + filePath);
			boolean fileCopied = SafFileHelper.copyFileFromSafIfMissing(context, appDataDir + filePath);
			try {
				fileAccess.uploadToAppsDataFolder(appDataRoot + filePath);
			} catch (DriveConfigException e) {
				BackupUtils.showAlertDialogResource(context, R.string.error, R.string.driveConfigDamaged);
			}
			if (fileCopied) {
				new File(appDataRoot + filePath).delete();
			}
			publishProgress(++currentCount);
		}
		return StringUtils.isEmpty(errorMessage);
	}

	/**
	 * Inserts the file under parentId, or replaces the content of the first non-trashed zip that
	 * findZipId returns. Authorization and I/O failures are logged, not returned.
	 */
	private void uploadFile(String filePath) {
		try {
			File file = new File(filePath);
			FileContent mediaContent = new FileContent("application/zip", file);
			com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
			body.setTitle(file.getName());
			body.setMimeType("application/zip");
			List<ParentReference> parents = new LinkedList<ParentReference>();
			ParentReference parentReference = new ParentReference();
			parentReference.setId(parentId);
			parents.add(parentReference);
			body.setParents(parents);
			String existingFileId = findZipId(filePath);
			com.google.api.services.drive.model.File response;
			if (existingFileId == null) {
				response = driveService.files().insert(body, mediaContent).execute();
				if (response != null) {
				}
			} else {
				response = driveService.files().update(existingFileId, body, mediaContent).execute();
				if (response != null) {
				}
			}
		} catch (UserRecoverableAuthIOException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.logMessageWithException("BackupYourMobile", e);
			((Activity) context).startActivityForResult(e.getIntent(), DriveActivity.REQUEST_RECOVER_AUTH);
		} catch (IOException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.logMessageWithException("BackupYourMobile", e);
		}
	}

	/**
	 * Searches the whole drive, not only parentId, for a non-trashed zip titled exactly filePath.
	 * Returns the first match's id, or null when there is none or the request fails.
	 */
	private String findZipId(String filePath) {
		FileList result = null;
		try {
			// quotes and backslashes are escaped for the Drive query
			result = driveService
					.files()
					.list()
					.setMaxResults(200)
					.setQ(
							"title ='" + filePath.replace("\\", "\\\\").replace("'", "\\'")
									+ "' and mimeType='application/zip' and trashed=false").execute();
		} catch (IOException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}
		if (result != null) {
			for (com.google.api.services.drive.model.File f : result.getItems()) {
				return f.getId();
			}
		}
		return null;
	}

	/**
	 * Returns false on a failed or empty response, or on an exception. A skip or a successful
	 * insert or update returns true.
	 */
	public boolean uploadZip(String filePath) {
		boolean success = true;
		try {
			File file = new File(filePath);
			FileContent mediaContent = new FileContent("application/zip", file);
			com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
			body.setTitle(file.getName());
			body.setMimeType("application/zip");
			List<ParentReference> parents = new LinkedList<ParentReference>();
			ParentReference parentReference = new ParentReference();
			parentReference.setId(parentId);
			parents.add(parentReference);
			body.setParents(parents);
			com.google.api.services.drive.model.File response;
			// A null result, whether no match or a failed lookup, leads to a fresh insert in
			// parentId.
			AppEntry remoteFile = findRemoteFile(filePath, driveService);
			if (remoteFile == null) {
				response = driveService.files().insert(body, mediaContent).execute();
			} else {
				// In AppEntry the id is held in path and the size in size. A
				// remote size of 0, or a size that differs from the local length, triggers a new
				// upload; an equal size skips it and counts as success without updating the
				// counters.
				if (remoteFile.getSize() == 0 || remoteFile.getSize() != file.length()) {
					response = driveService.files().update(remoteFile.getPath(), body, mediaContent).execute();
				} else {
					return success;
				}
			}
			// The response is a JSON map, so size() == 0 means Drive returned no fields.
			if (response == null || response.size() == 0) {
				success = false;
				// For a fresh insert remoteFile is null, so this logs "null".
				BackupUtils.writeLog("Upload to drive failed: " + remoteFile);
			} else {
				BackupUtils.writeLog("Uploaded to drive: " + remoteFile);
			}
		} catch (UserRecoverableAuthIOException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.logMessageWithException("BackupYourMobile", e);
			success = false;
			if (context != null) {
				((Activity) context).startActivityForResult(e.getIntent(), DriveActivity.REQUEST_RECOVER_AUTH);
			}
		} catch (IOException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.logMessageWithException("BackupYourMobile", e);
			success = false;
		}
		if (success) {
			// Each successful insert or update adds one to google_drives_backups_no. The safety
			// level becomes SAFETY_LEVEL_GREEN_EXCL when isSafetyLevelAtLeastTwo accepts the new
			// count, and otherwise SAFETY_LEVEL_YELLOW when the count is positive.
			SharedPreferences prefs = BackupUtils.getAppPreferences(context);
			int driveBackupsNo = BackupUtils.getPreferenceInt(prefs, "google_drives_backups_no", 0) + 1;
			BackupUtils.setPreferenceInt(prefs, "google_drives_backups_no", driveBackupsNo);
			if (BackupUtils.isSafetyLevelAtLeastTwo(driveBackupsNo)) {
				BackupUtils.setPreferenceInt(prefs, "safety_Level", Constans.SAFETY_LEVEL_GREEN_EXCL);
			} else {
				if (driveBackupsNo > 0) {
					BackupUtils.setPreferenceInt(prefs, "safety_Level", Constans.SAFETY_LEVEL_YELLOW);
				}
			}
		}
		return success;
	}

	/**
	 * Reduces the path to its last segment and searches only parentId. For example,
	 * "/sdcard/w/a.zip" becomes "a.zip", and a path with no '/' is kept whole. Returns the first
	 * match's id and size, or null.
	 */
	private AppEntry findRemoteFile(String filePath, Drive driveService) {
		filePath = filePath.substring(filePath.lastIndexOf("/") + 1);
		FileList result = null;
		try {
			// quotes and backslashes are escaped for the Drive query
			result = driveService.files().list().setMaxResults(200)
					.setQ("title ='" + filePath.replace("\\", "\\\\").replace("'", "\\'")
							+ "' and mimeType='application/zip' and trashed=false and '" + parentId + "' in parents").execute();
		} catch (IOException e) {
			BackupUtils.logException(e);
			Log.e("BackupYourMobile", e.getMessage(), e);
		}
		if (result != null) {
			for (com.google.api.services.drive.model.File f : result.getItems()) {
				return new AppEntry(f.getId(), f.getFileSize());
			}
		}
		return null;
	}

	/**
	 * Returns the child list of parentId, or null if the request fails.
	 */
	private ChildList listChildren() {
		ChildList result = null;
		try {
			result = driveService.children().list(parentId).execute();
		} catch (IOException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}
		return result;
	}

	protected void updateProgress(Long... values) {
		if (progressDialog != null)
			progressDialog.setProgress(values[0].intValue());
	}

	protected void showResult(Boolean result) {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
		}
		// After cancel(true), AsyncTask calls onCancelled instead of this, so a user abort shows
		// only UploadCancelListener's alert.
		if (result) {
			BackupUtils.showAlertDialogStrings(context, context.getResources()
					.getString(R.string.information), context.getResources().getString(R.string.dropboxUploadSuccess));
		} else {
			BackupUtils.showAlertDialogStrings(context, context.getResources()
					.getString(R.string.error), this.errorMessage);
		}
	}
}
