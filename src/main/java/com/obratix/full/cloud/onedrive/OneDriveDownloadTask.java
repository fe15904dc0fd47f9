/*
 * Downloads the backup, app and app-data files that the listing task found, with a horizontal
 * progress dialog that has a cancel button. The constructor runs on the UI thread: it sizes the
 * dialog, clears the shared stop flag and shows the dialog. doInBackground downloads the backups
 * into the working directory, then the apps and app data into their own directories, publishing
 * one running count. onPostExecute closes the dialog, prunes excess backups and reports either
 * success or the stored error. An error passed in from the listing makes the task report failure.
 */
package com.obratix.full.cloud.onedrive;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import unnamed.BackupUtils;

public class OneDriveDownloadTask extends AsyncTask<Void,Long,Boolean> {
	private final String tag = "BackupYourMobile-DriveDown";
	private Context mContext;
	private Context appContext;
	private OneDriveStorage  mClient = null;
	private List<JSONObject> mFileList;
	private List<JSONObject> mAppList;
	private List<JSONObject> mAppDataList;
	/**
	 * Package-visible so the cancel listener can dismiss it.
	 */
	final ProgressDialog mDialog;
	private int maxSound;
	/**
	 * Starts as the listing task's error and is set to a generic message when a backup file fails;
	 * it alone decides the final result.
	 */
	private String error;
	private String rootDir;
	
	public OneDriveDownloadTask(Context activityContext, OneDriveStorage client,
			List<JSONObject> filesList, List<JSONObject> appList, List<JSONObject> appDataList, String error) {
		
		appContext = activityContext.getApplicationContext();
		mContext = activityContext;
		mFileList = filesList;
		mAppList = appList;
		mAppDataList = appDataList;
		mClient = client;
		this.error = error;
		this.rootDir = BackupUtils.getWorkingDirectory(activityContext);
		
		// The dialog maximum is the backup count capped at this limit, plus every app and app-data
		// entry. For example, 10 backups with a limit of 5, 3 apps and 2 app-data files give
		// min(10, 5) + 3 + 2 = 10.
		int maxSync = BackupUtils.getMaxBackupsNumber(activityContext);
		if (filesList != null) {
			maxSound = filesList.size();
		}
		mDialog = new ProgressDialog(activityContext);
		// If needed sync only part of the files
		if (maxSound > maxSync) {
			maxSound = maxSync;
		}
		if (appList != null) {
			maxSound = maxSound + appList.size();
		}
		if (appDataList != null) {
			maxSound = maxSound + appDataList.size();
		}
		mDialog.setMax(maxSound);
		mDialog.setMessage(activityContext.getResources().getString(R.string.dropboxDownloadingFiles));
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setProgress(0);
		// Back presses and outside taps cannot close the dialog, so its negative button is the
		// only way to abort.
		mDialog.setCancelable(false);
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activityContext.getString(R.string.cancel), new DownloadCancelListener(this, mContext));
		
		// Clears a stop left over from an earlier cancel, so this run is not aborted as soon as it
		// starts.
		BYMApplication.getMyContext().setStop(false);
		
		mDialog.show();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		List<JSONObject> fileList = mFileList;
		// Without a backup list nothing is downloaded, not even apps or app data, and the task
		// reports failure.
		if (fileList == null) {
            return false;
        }
		
		int maxSync = BackupUtils.getMaxBackupsNumber(mContext);
		// Sorting newest first makes the files that get downloaded the most recent ones.
		mClient.sortNewestFirst(mFileList);
		
		// One counter runs across all three lists, so the progress matches the dialog maximum set
		// in the constructor.
		long i = 0;
		for (JSONObject file : mFileList) {
			// cancel(true) marks the task cancelled, so onPostExecute is not called. Each later
			// loop checks the flag again and stops at once.
			if (BYMApplication.getMyContext().isStop()) {
				cancel(true);
				break;
			}
			try {
				// At most maxSync files come down; later entries still step the loop, so cancel
				// stays responsive.
				if (i >= maxSync) {
					continue;
				}
				
				// Folder entries are not downloaded and do not count toward progress or the cap.
				if (!"folder".equals(file.getString("type"))) {
					if (!mClient.downloadFile(file, rootDir, mContext)) {
						error = mContext.getResources().getString(R.string.unknownError);
					}
					publishProgress(++i);
				}
			} catch (Exception ex) {
				// A failed file is logged and counted as an error, with no progress step, so the
				// next file still gets its turn.
				BackupUtils.logException(ex);
				error = mContext.getResources().getString(R.string.unknownError);
			}
		}
		
		if (mAppList != null) {
			String appDir = BackupUtils.getApplicationsDirectory(mContext);
			for (JSONObject file : mAppList) {
				if (BYMApplication.getMyContext().isStop()) {
					cancel(true);
					break;
				}
				try {
					if (!mClient.downloadFile(file, appDir, mContext)) {
						error = mContext.getResources().getString(R.string.unknownError);
					}
					publishProgress(++i);
				} catch (Exception ex) {
					// Unlike a backup file, a failed app download is only logged and does not
					// change the result; the app-data loop below works the same way.
					BackupUtils.logException(ex);
				}
			}
		}
		
		if (mAppDataList != null) {
			String appDataDir = BackupUtils.getApplicationsDataDirectory(mContext);
			for (JSONObject file : mAppDataList) {
				if (BYMApplication.getMyContext().isStop()) {
					cancel(true);
					break;
				}
				try {
					if (!mClient.downloadFile(file, appDataDir, mContext)) {
						error = mContext.getResources().getString(R.string.unknownError);
					}
					publishProgress(++i);
				} catch (Exception ex) {
					BackupUtils.logException(ex);
				}
			}
		}
		
		// Success means no error came from the listing or from any file.
		return StringUtils.isEmpty(error);
	}
	
	@Override
	protected void onProgressUpdate(Long... progress) {
		if(mDialog != null)
			mDialog.setProgress(progress[0].intValue());
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// dismiss can throw IllegalArgumentException if the dialog is no longer attached to a
		// window. The exception is ignored so that pruning and the result dialog still run.
		try {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch (IllegalArgumentException ex) {
			//ignore
		}
		BackupUtils.deleteExcessBackups(mContext);
		if(result){
			BackupUtils.showAlertDialogStrings(mContext, 
					mContext.getResources().getString(R.string.information),
					mContext.getResources().getString(R.string.dropboxDownloadSuccess));
		} else { 
			BackupUtils.showAlertDialogStrings(mContext, 
					mContext.getResources().getString(R.string.error),
					error);
		}
		
	}
}
