package com.obratix.full.cloud.orange;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import unnamed.Action;
import unnamed.BackupNameComparator;
import unnamed.BackupUtils;
import unnamed.FileItem;
import unnamed.FileRepository;
import unnamed.FileResponse;
import unnamed.FileType;
import unnamed.ProgressListener;
import unnamed.ResultCallback;
import unnamed.SafFileHelper;

/**
 * Uploads backups to, and downloads them from, a "BackupYourMobile" folder on the Orange cloud
 * through its client's FileRepository. Every method blocks until the client has answered, so
 * callers run it off the main thread.
 */
public class CloudSession {

	static final String FOLDER_NAME = "BackupYourMobile";

	/** Set by init; upload uses it for the bookkeeping after a successful upload. */
	private static Context appContext;

	private final FileRepository repository = new FileRepository();

	private volatile boolean uploadStop;

	/**
	 * Waits for one answer of the client: the result or the failure.
	 */
	private static class Answer<T> implements ResultCallback<T>, Action {

		private final CountDownLatch done = new CountDownLatch(1);

		private T result;

		private FileResponse failure;

		@Override
		public void onResult(final T result) {
			this.result = result;
			done.countDown();
		}

		@Override
		public void execute(final FileResponse response) {
			failure = response;
			done.countDown();
		}

		T await() throws IOException {
			try {
				done.await();
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
			if (failure != null) throw new IOException(String.valueOf(failure));
			return result;
		}
	}

	public CloudSession() {
	}

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public void setUploadStop(boolean stop) {
		uploadStop = stop;
	}

	/**
	 * Uploads a backup the app just made; the handler gets "total" with the percent sent, then
	 * "max" or "error" with the message. A success also updates the backup count.
	 */
	public boolean upload(String fileName, Handler handler) {
		boolean result = uploadFile(new File(fileName), handler);
		if (result && appContext != null) {
			finishUpload(appContext);
		}
		return result;
	}

	/**
	 * Uploads the file into the backup folder, replacing one of the same name. The handler may be
	 * null; a stop set before the upload starts skips it and gives false.
	 */
	public boolean uploadFile(File file, final Handler handler) {
		String errorMessage = null;
		if (uploadStop) {
			errorMessage = "stopped";
		} else {
			try {
				Answer<FileItem> uploaded = new Answer<FileItem>();
				repository.uploadFile(Uri.fromFile(file), file.getName(), findBackupFolder(), uploaded, new ProgressListener() {
					@Override
					public void onProgress(float progress) {
						if (handler != null) BackupUtils.sendIntProgress(handler, "total", (int) (progress * 100));
					}
				}, uploaded);
				uploaded.await();
				BackupUtils.writeLog("Uploaded to orange: " + file.getName());
			} catch (IOException e) {
				BackupUtils.logException(e);
				errorMessage = e.getMessage();
			}
		}
		if (handler != null) {
			if (errorMessage == null) BackupUtils.sendIntProgress(handler, "max", 100);
			else BackupUtils.sendStringProgress(handler, "error", errorMessage);
		}
		return errorMessage == null;
	}

	/**
	 * Stores the number of backups on the cloud as orange_cloud_backups_no and the safety level
	 * it gives. A failed listing leaves both as they were.
	 */
	public void finishUpload(Context context) {
		try {
			int count = listBackups(findBackupFolder()).size();
			BackupUtils.setPreferenceInt(BackupUtils.getAppPreferences(context), "orange_cloud_backups_no", count);
			BackupUtils.saveSafetyLevel(count, context);
		} catch (IOException e) {
			BackupUtils.logException(e);
		}
	}

	/**
	 * Uploads the local backups whose names the cloud lacks; false if any of them failed.
	 */
	public boolean syncBackups(Context context) {
		boolean result = true;
		try {
			List<String> cloudNames = new ArrayList<String>();
			for (FileItem item : listBackups(findBackupFolder())) {
				cloudNames.add(item.name);
			}
			String workDir = BackupUtils.getWorkingDirectory(context);
			if (!workDir.endsWith(File.separator)) workDir = workDir + File.separator;
			for (String fileName : BackupUtils.listBackupFiles(context)) {
				if (cloudNames.contains(fileName)) continue;
				String path = workDir + fileName;
				// A backup in a storage-framework tree is uploaded from a local copy.
				boolean copied = SafFileHelper.copyFileFromSafIfMissing(context, path);
				if (SafFileHelper.isExternalStorageTreeUri(workDir)) path = SafFileHelper.getLocalFilePath(context, path);
				result = uploadFile(new File(path), null) && result;
				if (copied) new File(path).delete();
			}
		} catch (IOException e) {
			BackupUtils.logException(e);
			result = false;
		}
		finishUpload(context);
		return result;
	}

	/**
	 * Finds or creates the backup folder and keeps its id as orange_folder_id, which marks the
	 * cloud as linked; the backup count is then brought up to date.
	 */
	public boolean link(Context context) {
		try {
			BackupUtils.setPreferenceString(BackupUtils.getAppPreferences(context), "orange_folder_id", findBackupFolder().id);
		} catch (IOException e) {
			BackupUtils.logException(e);
			return false;
		}
		finishUpload(context);
		return true;
	}

	/**
	 * Downloads the newest cloud backups, at most the kept backups number, into the working
	 * directory; false on the first failure.
	 */
	public boolean downloadBackups(Context context) {
		try {
			String workDir = BackupUtils.getWorkingDirectory(context);
			List<FileItem> backups = listBackups(findBackupFolder());
			final BackupNameComparator byDate = new BackupNameComparator();
			Collections.sort(backups, (first, second) -> byDate.compare(second.name, first.name));
			int max = Math.min(backups.size(), BackupUtils.getMaxBackupsNumber(context));
			for (int i = 0; i < max; i++) {
				Answer<File> copy = new Answer<File>();
				repository.downloadItem(backups.get(i), copy, copy);
				File downloaded = copy.await();
				boolean saved;
				if (SafFileHelper.isExternalStorageTreeUri(workDir)) {
					saved = SafFileHelper.writeStreamToSaf(context, new FileInputStream(downloaded), workDir, downloaded.getName());
				} else {
					saved = BackupUtils.copyFileStreams(downloaded, new File(workDir, downloaded.getName()));
				}
				downloaded.delete();
				if (!saved) return false;
			}
			return true;
		} catch (IOException e) {
			BackupUtils.logException(e);
			return false;
		}
	}

	/**
	 * The "BackupYourMobile" folder in the cloud's root, created when missing.
	 */
	private FileItem findBackupFolder() throws IOException {
		Answer<FileItem> root = new Answer<FileItem>();
		repository.loadRoot(root, root);
		for (FileItem item : root.await().children) {
			if (item.type == FileType.DIRECTORY && FOLDER_NAME.equals(item.name)) return item;
		}
		Answer<FileItem> created = new Answer<FileItem>();
		repository.createFolder(root.result, FOLDER_NAME, created, created);
		return created.await();
	}

	/**
	 * The files in the folder whose names start with "backup_".
	 */
	private List<FileItem> listBackups(FileItem folder) throws IOException {
		Answer<FileItem> listing = new Answer<FileItem>();
		repository.listFolder(folder, listing, listing);
		List<FileItem> backups = new ArrayList<FileItem>();
		for (FileItem item : listing.await().children) {
			if (item.type != FileType.DIRECTORY && item.name.startsWith("backup_")) backups.add(item);
		}
		return backups;
	}
}
