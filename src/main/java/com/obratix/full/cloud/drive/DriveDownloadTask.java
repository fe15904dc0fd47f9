/*
 * Downloads three lists of Drive files into local folders while a cancellable horizontal progress
 * dialog is shown. The constructor sizes and shows the dialog on the calling thread.
 * doInBackground then runs downloadAll off the UI thread. downloadAll copies backup files into the
 * working directory, app files into the applications directory and app-data files into the
 * applications-data directory, publishing a running count after each file. Cancellation goes
 * through the shared stop flag, which DownloadCancelListener sets and each loop checks before a
 * file. When the work ends, onPostExecute only closes the dialog.
 */
package com.obratix.full.cloud.drive;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import unnamed.BackupUtils;
import unnamed.SafFileHelper;

public class DriveDownloadTask extends AsyncTask<Void, Long, Boolean> {

	/**
	 * Static, so every instance shares one Drive client, and each new task's constructor replaces
	 * it.
	 */
	private static Drive driveService;
	private Context context;
	private List<File> downloadFiles;
	final ProgressDialog progressDialog;
	private String workDir;
	private String appsDir;
	private List<File> appFiles;
	private String error;
	private GoogleAccountCredential credential;
	private Context appContext;
	private final String logTag = "BackupYourMobile-DriveDown";
	private List<File> appDataFiles;
	private String appDataRoot;
	private long count;

	public DriveDownloadTask(Context ctx, Drive driveService,
			DriveActivity activity, List<File> files, List<File> appFiles,
			List<File> appDataFiles, String errors) {
		super();
		appContext = ctx.getApplicationContext();
		context = ctx;
		DriveDownloadTask.driveService = driveService;
		this.downloadFiles = files;
		this.appFiles = appFiles;
		this.appDataFiles = appDataFiles;
		this.error = errors;
		workDir = BackupUtils.getWorkingDirectory(ctx);
		appsDir = BackupUtils.getApplicationsDirectory(ctx);
		appDataRoot = BackupUtils.getApplicationsDataDirectory(ctx);
		// The same limit caps the backup loop in downloadAll, so the dialog maximum matches what
		// can actually be downloaded.
		int maxBackupsNumber = BackupUtils.getMaxBackupsNumber(ctx);
		progressDialog = new ProgressDialog(ctx);
		if (downloadFiles != null) {
			int totalFiles = downloadFiles.size();
			// Only backup files are capped; app and app-data files all count. For example, 10
			// backups with a limit of 5, plus 3 app files and 2 app-data files, give a maximum of
			// 5 + 3 + 2 = 10.
			if (downloadFiles.size() > maxBackupsNumber) {
				totalFiles = maxBackupsNumber;
			}
			if (appFiles != null) {
				totalFiles += appFiles.size();
			}
			if (appDataFiles != null) {
				totalFiles += appDataFiles.size();
			}
			progressDialog.setMax(totalFiles);
			count = downloadFiles.size();
		} else {
			count = 0;
		}

		progressDialog.setMessage(context.getResources().getString(
				R.string.dropboxDownloadingFiles));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setCancelable(false);
		// The Cancel button is the only way to stop the task, because setCancelable(false) blocks
		// back-press dismissal.
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
				context.getString(R.string.cancel), new DownloadCancelListener(
						this, ctx));
		// Clears any stop flag left over from an earlier cancel. Without this, every loop would
		// break on its first file.
		BYMApplication.getMyContext().setStop(false);
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return downloadAll(params);
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		updateProgress(values);
	};

	@Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}

	protected Boolean downloadAll(Void... params) {
		if (downloadFiles != null) {
			int limit = BackupUtils.getMaxBackupsNumber(context);
			long fileCount = 0;
			// error holds only the last failure. The loops keep going after an exception, so one
			// bad file does not stop the rest.
			error = null;
			for (File file : downloadFiles) {
				// fileCount starts at 0, so at most limit backups download before the rest are
				// skipped; later loops still add to this count.
				if (fileCount >= limit) {
					continue;
				}
				FileOutputStream fos = null;
				try {
					// The stop check sits inside the try, but break still leaves the loop; the
					// finally block runs first.
					if (BYMApplication.getMyContext().isStop()) {
						cancel(true);
						break;
					}
					// Skips any title that could step out of the target directory or name no file.
					// Skipped files add no progress.
					if (!isPlainFileName(file.getTitle())) {
						continue;
					}
					InputStream is = DriveBackup.openDownloadStream(driveService, file);
					// On API 21+ with a storage-tree working directory, SafFileHelper writes
					// through the Storage Access Framework. Otherwise the stream is copied to a
					// plain file. All three loops decide this by the working directory, even when
					// they write to the app directories.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(context))){
						SafFileHelper.writeStreamToSaf(context, is, workDir, file.getTitle());
					} else {
						BackupUtils.copyStreamToFile(is, workDir,
								file.getTitle());
					}
					// Progress counts only successful copies, so the bar can stop short of its
					// maximum when files fail or are skipped.
					publishProgress(++fileCount);
				} catch (Exception e) {
					error = e.toString();
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
					}
				}
			}
			if (appFiles != null) {
				for (File file : appFiles) {
					if (BYMApplication.getMyContext().isStop()) {
						cancel(true);
						break;
					}
					FileOutputStream fos = null;
					try {
						if (!isPlainFileName(file.getTitle())) {
							continue;
						}
						InputStream is = DriveBackup.openDownloadStream(driveService, file);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(context))){
							SafFileHelper.writeStreamToSaf(context, is, appsDir, file.getTitle());
						} else {
							BackupUtils.copyStreamToFile(is, appsDir,
									file.getTitle());
						}
						publishProgress(++fileCount);
					} catch (Exception e) {
						error = e.toString();
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
						} catch (IOException e) {
						}
					}
				}
			}
			if (appDataFiles != null) {
				for (File file : appDataFiles) {
					if (BYMApplication.getMyContext().isStop()) {
						cancel(true);
						break;
					}
					FileOutputStream fos = null;
					try {
						if (!isPlainFileName(file.getTitle())) {
							continue;
						}
						InputStream is = DriveBackup.openDownloadStream(driveService, file);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(context))){
							SafFileHelper.writeStreamToSaf(context, is, appDataRoot, file.getTitle());
						} else {
							BackupUtils.copyStreamToFile(is, appDataRoot,file.getTitle());
						}
						publishProgress(++fileCount);
					} catch (Exception e) {
						error = e.toString();
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
						} catch (IOException e) {
						}
					}
				}
			}
			// True when no file recorded an error, including when every file was skipped.
			return StringUtils.isEmpty(error);
		}
		// With no backup list, nothing is downloaded, not even the app or app-data files.
		return false;
	}

	/**
	 * Accepts a non-empty name with no '/', '\\' or NUL and not equal to "." or "..". For example,
	 * "backup.zip" passes, while "../x.zip" and "a/b.zip" fail.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !".".equals(name) && !"..".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
	}

	protected void updateProgress(Long... values) {
		if (progressDialog != null)
			progressDialog.setProgress(values[0].intValue());
	}

	protected void showResult(Boolean result) {
		try {
			// Dialog.dismiss can throw IllegalArgumentException once the dialog's window is
			// detached, for example after the activity has gone. That exception is swallowed here.
			// After cancel(true), AsyncTask calls onCancelled instead, so this method does not run
			// then.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
		}
	}

}
