/*
 * Gathers what the download needs from OneDrive behind a spinner dialog, then chains into the
 * download task. doInBackground fetches the backup file list, finds the backup folder, and lists
 * its apps and appsData subfolders through findOrCreateFolder. onPostExecute closes the spinner
 * and always starts a download task with the three lists and any error.
 */
package com.obratix.full.cloud.onedrive;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.obratix.full.R;

import java.util.List;

import org.json.JSONObject;

import unnamed.BackupUtils;

public class OneDriveListTask extends AsyncTask<Void, Long, Void> {

	private Context appContext;
	private Context mContext;
	private OneDriveStorage mClient = null;
	private final ProgressDialog mDialog;
	private int maxSound;
	private List<JSONObject> filesList;
	private List<JSONObject> appList;
	private List<JSONObject> appDataList;
	private String error;
	
	public OneDriveListTask(Context activityContext, OneDriveStorage client) {
		appContext = activityContext.getApplicationContext();
		mContext = activityContext;
		mClient = client;
		
		int maxSync = BackupUtils.getMaxBackupsNumber(activityContext);
		mDialog = new ProgressDialog(activityContext);
		// If needed sync only part of the files
		if (maxSound > maxSync) {
			maxSound = maxSync;
		}
		mDialog.setMax(maxSound);
		mDialog.setMessage(activityContext.getResources().getString(R.string.dropboxListingFiles));
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setProgress(0);
		// Back presses and outside taps cannot close the spinner, so it stays until onPostExecute
		// dismisses it.
		mDialog.setCancelable(false);
		
		mDialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			filesList = mClient.listBackupFiles();
			
			String rootId = mClient.findBackupFolderId();
			String appDirId = mClient.findOrCreateFolder("apps", rootId);
			appList = mClient.listFilesInFolder(appDirId);
			String appDataDirId = mClient.findOrCreateFolder("appsData", rootId);
			appDataList = mClient.listFilesInFolder(appDataDirId);

		} catch (Exception e) {
			// A failure skips the remaining steps. Lists already fetched are kept, the rest stay
			// null, and the error makes the download task report failure.
			BackupUtils.logException(e);
			error = mContext.getResources().getString(R.string.unknownError);
		}
		
		return null;
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		mDialog.setProgress(progress[0].intValue());
	}

	protected void onPostExecute(Void result) {
		mDialog.dismiss();
		
		Context context = mContext;
		OneDriveDownloadTask download = new OneDriveDownloadTask(
				context, mClient, filesList, appList, appDataList, error);
		download.execute();
	}
}
