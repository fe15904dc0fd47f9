/*
 * AsyncTask that downloads backup files, app files and app data files from Dropbox into local
 * folders, with a horizontal progress dialog that advances one step per file. The constructor
 * sizes and shows the dialog and clears the shared stop flag. doInBackground sorts the backups,
 * downloads up to the maximum count, then every app and app data file, publishing progress after
 * each success. onPostExecute dismisses the dialog, clears temporary backup files and shows either
 * success or the last error. DownloadCancelListener sets the stop flag, and the loops end between
 * files.
 */
package com.obratix.full.cloud.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import unnamed.BackupUtils;
import unnamed.SafFileHelper;

public class DropboxFileDownloadTask extends AsyncTask<Void, Long, Boolean> {

	private List<Metadata> backupFiles;
	private List<Metadata> appFiles;
	private List<Metadata> appDataFiles;

	private String appPath;
	private String appDataPath;
	private String localPath;
	private int totalCount;

	private Context context;
	private Context appContext;

	/**
	 * Package-private so DownloadCancelListener can dismiss it.
	 */
	final ProgressDialog progressDialog;

	/**
	 * Holds the caller's message until doInBackground starts. After that it holds the text of the
	 * latest failure, or null if there was none.
	 */
	private String errorMessage;

	private DbxClientV2 dbxClient;

	private DropboxManager manager;

	private final String logTag = "BackupYourMobile-DropDown";

	public DropboxFileDownloadTask(Context context, DbxClientV2 dbxClient,  List<Metadata> backupFiles,
			List<Metadata> appFiles, List<Metadata> appDataFiles, String errorMessage, DropboxManager manager) {
		appContext = context.getApplicationContext();
		this.context = context;
		this.backupFiles = backupFiles;
		this.appFiles = appFiles;
		this.appDataFiles = appDataFiles;
		this.dbxClient = dbxClient;
		this.errorMessage = errorMessage;
		this.manager = manager;
		localPath = BackupUtils.getWorkingDirectory(context);
		appPath = BackupUtils.getApplicationsDirectory(context);
		appDataPath = BackupUtils.getApplicationsDataDirectory(context);
		int max = BackupUtils.getMaxBackupsNumber(context);

		// The dialog maximum is the backups capped at max, plus every app and app data file. For
		// example, 12 backups with max 5, plus 3 app files and 2 data files, give 5 + 3 + 2 = 10.
		if (this.backupFiles != null) totalCount = this.backupFiles.size();
		progressDialog = new ProgressDialog(context);
		if (totalCount > max) totalCount = max;
		if (appFiles != null) totalCount += appFiles.size();
		if (appDataFiles != null) totalCount += appDataFiles.size();
		progressDialog.setMax(totalCount);
		progressDialog.setMessage(context.getResources().getString(R.string.dropboxDownloadingFiles));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setCancelable(false);
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DownloadCancelListener(this, context));
		// Clears any stop left by an earlier cancel, so this run's loops don't end at once.
		BYMApplication.getMyContext().setStop(false );
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... arg) {
		// With no backup list nothing runs, app files included. onPostExecute then shows the
		// message passed to the constructor.
		if (backupFiles == null) return false;
		int max = BackupUtils.getMaxBackupsNumber(context);
		// Newest first, so the cap below keeps the most recent backups.
		sortByDate(backupFiles);
		// Cleared so that only failures from this run decide the result.
		errorMessage = null;
		long progress = 0;
		for (Metadata metadata : backupFiles) {
			// Folders are skipped and don't count toward max.
			if (metadata instanceof FileMetadata) {
			// Progress starts at 0 and counts only successes, so at most max backups come down.
			if (progress >= max) continue;
			OutputStream out = null;
			// The stop flag set by the cancel button ends the loop. cancel(true) makes AsyncTask
			// call onCancelled instead of onPostExecute, and the later loops see the same flag and
			// stop too.
			if (BYMApplication.getMyContext().isStop()) {
				cancel(true);
				break;
			}
			try {
				// On Lollipop and later, with a storage-tree working directory, files are written
				// through SafFileHelper. Otherwise any existing file at the path is deleted and
				// recreated.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(context))) {
					out = SafFileHelper.getOutputStreamInDir(context, localPath, metadata.getName());
				} else {
					if (BackupUtils.fileExists(localPath+metadata.getName()))  BackupUtils.deleteFile(localPath+metadata.getName());
					File file = new File(localPath+metadata.getName());
					file.createNewFile();
					out = new FileOutputStream(file);
				}
				// Backups are read from the Dropbox root. A failure keeps its message and moves on
				// to the next file without advancing progress.
				dbxClient.files().download("/" +metadata.getName()).download(out);
				publishProgress(++progress);
			} catch (FileNotFoundException ex) {
				errorMessage = ex.toString();
			} catch (IOException ex) {
				errorMessage = ex.toString();
			} catch (DownloadErrorException ex) {
				ex.printStackTrace();
				errorMessage = ex.toString();
			} catch (DbxException ex) {
				ex.printStackTrace();
				errorMessage = ex.toString();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ex) {

					}
				}
			}
		}
		}
		// App file failures are logged and skipped, and set the error message.
		if (appFiles != null) {
			for (Metadata metadata : appFiles) {
				if (BYMApplication.getMyContext().isStop()) {
					cancel(true);
					break;
				}
				OutputStream out = null;
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(context))) {
						out = SafFileHelper.getOutputStreamInDir(context, appPath, metadata.getName());
					} else {
						if (BackupUtils.fileExists(appPath+metadata.getName()))  BackupUtils.deleteFile(appPath+metadata.getName());
						File file = new File(appPath+metadata.getName());
						file.createNewFile();
						out = new FileOutputStream(file);
					}
					// App files come from /apps and data files from /appsData. The progress count
					// carries on from the backups, so the dialog keeps one running total.
					dbxClient.files().download("/apps/" +metadata.getName()).download(out);
					publishProgress(++progress);
				} catch (Exception ex) {
					errorMessage = ex.toString();
					BackupUtils.logException(ex);
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException ex) {

						}
					}
				}
			}
		}
		if (appDataFiles != null) {
			for (Metadata metadata : appDataFiles) {
				if (BYMApplication.getMyContext().isStop()) {
					cancel(true);
					break;
				}
				OutputStream out = null;
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(context))) {
						out = SafFileHelper.getOutputStreamInDir(context, appDataPath, metadata.getName());
					} else {
						if (BackupUtils.fileExists(appDataPath+metadata.getName()))  BackupUtils.deleteFile(appDataPath+metadata.getName());
						File file = new File(appDataPath+metadata.getName());
						file.createNewFile();
						out = new FileOutputStream(file);
					}
					dbxClient.files().download("/appsData/" +metadata.getName()).download(out);
					publishProgress(++progress);
				} catch (Exception ex) {
					errorMessage = ex.toString();
					BackupUtils.logException(ex);
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException ex) {

						}
					}
				}
			}
		}
		// Success means no error message; a failed download sets one.
		return StringUtils.isEmpty(errorMessage);
	}

	/**
	 * DateSortComparator sorts in ascending order, so reversing gives newest first. Folders and
	 * unparsable names, which the comparator ranks last, end up at the front.
	 */
	private void sortByDate(List<Metadata> list) {
		Collections.sort(list, new DateSortComparator(this));
		Collections.reverse(list);
	}

	@Override
	protected void  onProgressUpdate(Long...progress) {
		// publishProgress passes one count at a time, so only the first value is read.
		if (progressDialog != null) progressDialog.setProgress(progress[0].intValue());
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// isShowing skips a dialog that the cancel button already closed. The catch covers a
		// dialog whose window is no longer attached.
		try {
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (IllegalArgumentException ex) {

		}
		// Temporary backup files are cleared on both outcomes, before the result dialog appears.
		BackupUtils.clearTempBackupFiles(context);
		if (result) {
			 BackupUtils.showAlertDialogStrings(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.dropboxDownloadSuccess));
		}
		else {
			BackupUtils.showAlertDialogStrings(context, context.getResources().getString(R.string.error), errorMessage);
		}

	}
}
