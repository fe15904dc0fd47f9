/*
 * Loads Drive folders for a FolderPickerDialog behind an indeterminate, non-cancellable spinner.
 * The constructor shows the spinner. doInBackground asks DriveBackup.searchFolders for folders
 * matching rootId and query, and onPostExecute hands the list to the callback and closes the
 * spinner.
 */
package com.obratix.full.cloud.drive;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.obratix.full.R;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.util.List;

public class DriveFetchTask extends AsyncTask<String, Long, List<File>> {

	private Drive driveService;
	private GoogleAccountCredential credential;
	private final ProgressDialog progressDialog;
	private Context context;
	private Context appContext;
	private String label;
	private DriveActivity activity;
	private String rootId;
	private DriveBackup fileAccess;
	private List<File> files;
	private String query;
	private FolderPickerDialog callback;

	public DriveFetchTask(Context ctx, DriveBackup driveBackup, DriveActivity activity, String rootId, String query,
			FolderPickerDialog callback) {
		super();
		appContext = ctx.getApplicationContext();
		context = ctx;
		this.fileAccess = driveBackup;
		this.activity = activity;
		this.rootId = rootId;
		this.query = query;
		this.callback = callback;
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setMessage(ctx.getResources().getString(R.string.pleaseWait));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.setProgress(0);
		// With a maximum of 1, the single progress update of 1 in doInBackground marks the work as
		// done.
		progressDialog.setMax(1);
		progressDialog.setCancelable(false);
		progressDialog.show();

	}

	@Override
	protected List<File> doInBackground(String... params) {
		List<File> fd = fetchFiles(params);
		publishProgress((long) 1);
		return fd;
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		updateProgress(values);
	};

	@Override
	protected void onPostExecute(List<File> result) {
		deliverResult(result);
	}

	/**
	 * Fetch a list of folders.
	 * 
	 * @return List of Drive Files.
	 */
	protected List<File> fetchFiles(String... params) {
		// The list is kept in the files field as well as returned. deliverResult reads the field,
		// which holds the same list as result.
		files = fileAccess.searchFolders(rootId, query);
		return files;
	}

	/**
	 * update progress bar
	 */
	protected void updateProgress(Long... values) {
		progressDialog.setProgress(values[0].intValue());
	}

	/**
	 * finish the loading
	 */
	protected void deliverResult(List<File> result) {
		// The callback runs on the UI thread before the spinner closes. It receives the list
		// unchanged, which may be null if searchFolders returns null.
		callback.onFoldersLoaded(files);
		progressDialog.dismiss();
	}

}
