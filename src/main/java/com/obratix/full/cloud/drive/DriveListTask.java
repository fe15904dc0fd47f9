/*
 * Lists the non-trashed children of one Drive folder behind an indeterminate, non-cancellable
 * spinner. The constructor shows the spinner. doInBackground runs one files.list query for
 * folderId, and onPostExecute closes the spinner. If authorization must be granted again, the
 * activity is sent the recovery intent and the task returns null.
 */
package com.obratix.full.cloud.drive;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obratix.full.R;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.List;

import unnamed.BackupUtils;

public class DriveListTask extends AsyncTask<String, Long, List<File>> {

	private Drive driveService;
	private GoogleAccountCredential credential;
	private String folderId;
	private final ProgressDialog progressDialog;
	private Context context;
	private Context appContext;
	private String label;
	private DriveActivity activity;

	public DriveListTask(Context ctx, Drive driveService, DriveActivity activity, String folderId) {
		super();
		appContext = ctx.getApplicationContext();
		context = ctx;
		this.driveService = driveService;
		this.activity = activity;
		this.folderId = folderId;
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setMessage(ctx.getResources().getString(R.string.pleaseWait));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.setProgress(0);
		// Progress is published once, as 1, after the query, so a maximum of 1 means done.
		progressDialog.setMax(1);
		progressDialog.setCancelable(false);
		progressDialog.show();
		
	}
	
	@Override
	protected List<File> doInBackground(String... params) {
		List<File> fd = fetchFiles(params);
		publishProgress((long)1);
		return fd;
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		updateProgress(values);
	};
	
	@Override
	protected void onPostExecute(List<File> result) {
		finishLoading(result);
	}
	
	/**
	 * Lists the non-trashed files inside the folder.
	 *
	 * @return List of Drive Files.
	 */
	protected List<File> fetchFiles(String... params) {
		return queryFiles();
	}

	/**
	 * update progress bar
	 */
	protected void updateProgress(Long... values) {
		// Runs on the UI thread with the single value 1 from doInBackground.
		progressDialog.setProgress(values[0].intValue());
	}
	
	/**
	 * finish the loading
	 */
	protected void finishLoading(List<File> result) {
		// Only the spinner is handled here. The list returned by queryFiles is not used in this
		// method.
		progressDialog.dismiss();
	}
	
	private List<File> queryFiles() {
		FileList result = null;
		try {
			// Asks for up to 200 items per request in one request, with no paging. The query keeps
			// only items that are not in the trash and whose parents include folderId.
			result = driveService.files().list().setMaxResults(200).setQ("trashed=false and '" + folderId + "' in parents").execute();
		} catch (UserRecoverableAuthIOException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
			// Starts the consent screen from the activity. The result comes back to DriveActivity
			// under REQUEST_RECOVER_AUTH, and this call returns null.
			activity.startActivityForResult(e.getIntent(), DriveActivity.REQUEST_RECOVER_AUTH);
		} catch (IOException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}
		// Null means either kind of failure; otherwise the items of the first result page are
		// returned.
		return result == null ? null : result.getItems();
	}

}
