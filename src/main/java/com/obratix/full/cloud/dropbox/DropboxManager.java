/*
 * Wraps one Dropbox client for either an activity or a service. Each constructor reads the stored
 * OAuth token, or takes a fresh one from the Dropbox auth flow and stores it, then gets the shared
 * client from DropboxClientHolder. Backups are uploaded to the account root, while app packages
 * and app data go to the /apps and /appsData folders. The sync methods list a remote folder, turn
 * it into name/size AppEntry records with collectFiles, and upload each local file that lacks a
 * remote copy of nonzero size. The listing helpers follow listFolderContinue cursors across pages,
 * and the backup count and safety level live in the same preferences as the token.
 */
package com.obratix.full.cloud.dropbox;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.obratix.full.R;
import com.obratix.full.gui.Constans;
import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.UploadErrorException;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import unnamed.AppEntry;
import unnamed.BackupUtils;
import unnamed.SafFileHelper;

public class DropboxManager {

	/**
	 * Remote folder names; the methods below write the same paths as string literals, so a change
	 * here must also be made there.
	 */
	public static final String appsPath = "/apps";
	public static final String appsDataPath = "/appsData";
	/**
	 * Preference keys for the key/secret pair that saveCredentials writes, loadCredentials reads
	 * and logout removes.
	 */
	public static final String accessKeyPref = "ACCESS_KEY";
	public static final String accessSecretPref = "ACCESS_SECRET";
	/**
	 * Static, so every instance shares it; getAppKey returns it.
	 */
	private static String appKey = "YOUR_DROPBOX_APP_KEY";
	private static String appSecret = "YOUR_DROPBOX_APP_SECRET";
	/**
	 * Set from DropboxClientHolder in the constructors, so it stays null when no token is stored
	 * and Auth returns none; setClient can replace it.
	 */
	private DbxClientV2 client;
	/**
	 * The matching constructor sets exactly one of activity and service; the upload methods read
	 * the unknown-error string from whichever is non-null.
	 */
	private Activity activity;
	/**
	 * Activity or service preferences; they hold the token under "access-token", the backup count
	 * and the safety level.
	 */
	private SharedPreferences prefs;

	private Service service;

	public String getAppKey() {
		return appKey;
	}

	/**
	 * Prefers the stored token and only asks Auth.getOAuth2Token when none is stored. That call
	 * returns a token once the Dropbox login flow has completed, and the token is persisted with
	 * apply so later instances find it.
	 */
	public DropboxManager(Activity activity) {
		this.activity = activity;
		prefs = BackupUtils.getActivityPreferences(this.activity);

		String access_token = prefs.getString("access-token", null);

		if (access_token == null) {
			access_token = Auth.getOAuth2Token();
			// If neither source has a token, client stays null and isLoggedIn reports false.
			if (access_token != null) {
				prefs.edit().putString("access-token", access_token).apply();
				initClient(access_token, activity);
			}

		} else {
		    initClient(access_token, activity);
		}
	}

	/**
	 * Uses the same token lookup as the activity constructor, but reads the service's preferences.
	 */
	public DropboxManager(Service service) {
		this.service = service;
		prefs = BackupUtils.getServicePreferences(this.service);

		String access_token = prefs.getString("access-token", null);

		if (access_token == null) {
			access_token = Auth.getOAuth2Token();
			if (access_token != null) {
				prefs.edit().putString("access-token", access_token).apply();
				initClient(access_token, service);
			}
		} else {
            initClient(access_token, service);
		}
	}

	/**
	 * The holder keeps its client while the token is unchanged, so managers built with the same
	 * token share one client instance.
	 */
	private void initClient(String accessToken, Context context) {
	    DropboxClientHolder.initClient(accessToken);
		client = DropboxClientHolder.getClient();
	}

	/**
	 * Checks only that a token is stored, not that Dropbox still accepts it.
	 */
	protected boolean isLoggedIn() {
		return prefs.getString("access-token", null) != null;
	}

	/**
	 * Returns {key, secret} only when both are stored; if either is missing the result is null.
	 */
	private String[] loadCredentials() {
		String key, secret;
		key = prefs.getString(accessKeyPref, null);
		secret = prefs.getString(accessSecretPref, null);
		if (key != null && secret != null) {
			String[] ret = new String[2];
			ret[0] = key;
			ret[1] = secret;
			return ret;
		} else {
			return null;
		}
	}

	/**
	 * commit writes synchronously, unlike the apply used for the token in the constructors.
	 */
	public void saveCredentials(String key, String secret) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(accessKeyPref, key);
		edit.putString(accessSecretPref, secret);
		edit.commit();
	}

	/**
	 * Removes the keys the Dropbox code writes; the other settings in this file stay.
	 */
	public void logout() {
		// Removing the token makes isLoggedIn false, but this method leaves the client field and
		// the holder's client untouched.
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove("access-token").remove(accessKeyPref).remove(accessSecretPref).remove("dropbox_backups_no")
				.remove("dropbox_auto_upload").remove("dropboxConfiguredInfo");
		edit.commit();

	}

	/**
	 * Uploads a backup to the account root under the name SafFileHelper derives. It reads from the
	 * SAF tree when the working directory is a tree URI, and from the plain path otherwise. Any
	 * failure returns false; success raises the stored backup count by one and sets the safety
	 * level from the new count.
	 */
	public boolean uploadFile(String filePath, Context context) {
		boolean ret = true;
		String errorMessage = null;

		try {
			InputStream input = null;
			// On Lollipop and later, with a tree-URI working directory, filePath is resolved
			// inside that tree rather than opened as a file.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(context))) {
				input = SafFileHelper.getInputStreamInDir(context, BackupUtils.getWorkingDirectory(context), filePath);
			}
			else {
				File file = new File(filePath);
				input = new FileInputStream(file);
			}
			String folderFileName = File.separator
					+ SafFileHelper.getBackupFileName(filePath);
			// No write mode is set, so the library default (add) applies and an existing file of
			// the same name is not replaced.
			client.files().upload(folderFileName).uploadAndFinish(input);
		}  catch (UploadErrorException e) {
			// Quota errors are recorded as a fixed marker; other upload errors keep the exception
			// message. Either way the method returns false.
			if (e.errorValue.toString().contains("insufficient_space")) {
				errorMessage = "insufficient_space";
			} else {
				errorMessage = e.getMessage();
			}
		} catch (Exception e) {
			BackupUtils.logException(e);
			Log.e("BackupYourMobile", e.getMessage(),e);
			if (activity != null) {
				errorMessage = activity.getResources().getString(R.string.unknownError);
			} if (service != null) {
				errorMessage = service.getResources().getString(R.string.unknownError);
			}
		}

		if (!StringUtils.isEmpty(errorMessage)) {
			ret = false;
		} else {
			// Only a successful upload changes the counter and the safety level.
			int count = BackupUtils.getPreferenceInt(prefs,
					"dropbox_backups_no", 0) + 1;
			BackupUtils.setPreferenceInt(prefs,
					"dropbox_backups_no", count);
			// With a stored count of 2 the new count is 3: safety_Level becomes
			// SAFETY_LEVEL_GREEN_EXCL if isSafetyLevelAtLeastTwo(3) holds, and SAFETY_LEVEL_YELLOW
			// otherwise.
			if (BackupUtils.isSafetyLevelAtLeastTwo(count)) {
				BackupUtils.setPreferenceInt(prefs,
						"safety_Level", Constans.SAFETY_LEVEL_GREEN_EXCL);
			} else if (count > 0) {
				BackupUtils.setPreferenceInt(prefs,
						"safety_Level", Constans.SAFETY_LEVEL_YELLOW);
			}
		}
		return ret;
	}

	/**
	 * Uploads filePath to /apps under its last path segment, so "/sdcard/x/app.apk" becomes
	 * "/apps/app.apk". deleteOriginal only chooses the write mode here: true overwrites an
	 * existing remote file, and false uses the default add mode.
	 */
	public boolean uploadToApps(Context c, String filePath, boolean deleteOriginal) {

		boolean ret = true;
		String errorMessage = null;
		String name = "";
		InputStream in = null;
		FileMetadata uploadedFile;
		try {
			File file = new File(filePath);

			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(c))) {
				in = SafFileHelper.getInputStreamInDir(c, filePath, filePath);
			}
			else {
				in = new FileInputStream(file);
			}
			// If filePath has no "/", lastIndexOf gives -1 and the whole string becomes the name.
			name = filePath.substring(filePath.lastIndexOf("/")+1);
			if (!deleteOriginal) {
				uploadedFile = client.files().upload("/apps/" + name).uploadAndFinish(in);
			} else {
				uploadedFile = client.files().uploadBuilder("/apps/" + name)
						.withMode(WriteMode.OVERWRITE)
						.uploadAndFinish(in);
			}
		} catch (UploadErrorException e) {
			if (e.errorValue.toString().contains("insufficient_space")) {
				errorMessage = "insufficient_space";
			} else {
				errorMessage = e.getMessage();
			}
		} catch (Exception e) {
			BackupUtils.logException(e);
			Log.e("BackupYourMobile", e.getMessage(),e);
			// This localized message is reported only if the create-and-retry below also fails.
			String unknownError = null;
			if (activity != null) {
				unknownError = activity.getResources().getString(R.string.unknownError);
			} if (service != null) {
				unknownError = service.getResources().getString(R.string.unknownError);
			}

			// The folder may be missing: create it and retry once
			try {
				// Any non-upload exception leads here, including a failure to open the stream. If
				// createFolder itself throws, the retry is skipped and the upload counts as
				// failed.
				client.files().createFolder("/apps");
				if (!deleteOriginal) {
					uploadedFile = client.files().upload("/apps/" + name).uploadAndFinish(in);
				} else {
					uploadedFile = client.files().uploadBuilder("/apps/" + name).withMode(WriteMode.OVERWRITE)
							.uploadAndFinish(in);
				}
			}
			catch (Exception ex) {
				BackupUtils.logException(ex);
				Log.e("BackupYourMobile", ex.getMessage(), ex);
				errorMessage = unknownError;
			}

		} finally {
			// One close covers the stream for both the first attempt and the retry.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		if (!StringUtils.isEmpty(errorMessage)) {
			ret = false;
		}

		return ret;
	}

	/**
	 * Follows the same flow as uploadToApps, with /appsData as the target folder for both the
	 * first try and the retry.
	 */
	public boolean uploadToAppsData(Context c, String filePath, boolean deleteOriginal) {
		boolean ret = true;
		String errorMessage = null;
		String name = "";
		InputStream in = null;
		FileMetadata uploadedFile;
		try {

			File file = new File(filePath);
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(c))) {
				in = SafFileHelper.getInputStreamInDir(c, filePath, filePath);
			}
			else {
				in = new FileInputStream(file);
			}
			name = filePath.substring(filePath.lastIndexOf("/")+1);
			if (!deleteOriginal) {
				uploadedFile = client.files().upload("/appsData/" + name).uploadAndFinish(in);
			} else {
				uploadedFile = client.files().uploadBuilder("/appsData/" + name).withMode(WriteMode.OVERWRITE)
						.uploadAndFinish(in);
			}
		} catch (UploadErrorException e) {
			if (e.errorValue.toString().contains("insufficient_space")) {
				errorMessage = "insufficient_space";
			} else {
				errorMessage = e.getMessage();
			}
		} catch (Exception e) {
			BackupUtils.logException(e);
			Log.e("BackupYourMobile", e.getMessage(),e);
			String unknownError = null;
			if (activity != null) {
				unknownError = activity.getResources().getString(R.string.unknownError);
			} if (service != null) {
				unknownError = service.getResources().getString(R.string.unknownError);
			}

			// The folder may be missing: create it and retry once
			try {
				client.files().createFolder("/appsData");
				if (!deleteOriginal) {
					uploadedFile = client.files().upload("/appsData/" + name).uploadAndFinish(in);
				} else {
					uploadedFile = client.files().uploadBuilder("/appsData/" + name).withMode(WriteMode.OVERWRITE)
							.uploadAndFinish(in);
				}
			}
			catch (Exception ex) {
				BackupUtils.logException(ex);
				Log.e("BackupYourMobile", ex.getMessage(), ex);
				errorMessage = unknownError;
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		if (!StringUtils.isEmpty(errorMessage)) {
			ret = false;
		}

		return ret;
	}

	/**
	 * Uploads local app packages that /apps lacks. When the working directory is a SAF tree URI,
	 * the names come from SafFileHelper rather than from a directory listing.
	 */
	public void syncApps(Context c) {
	    BackupUtils.writeLog("sync apps");

		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(c))) {
			syncAppsFromList(c);
		}
		else {
			String appsPath= BackupUtils.getApplicationsDirectory(c);
			File apps = new File(appsPath);

			// listFiles returns null when the directory is missing or unreadable, and then nothing
			// is synced.
			File[] files = apps.listFiles();
			if (files != null) {
				ArrayList<AppEntry> compareEntries = new ArrayList<AppEntry>();
				try {
					ListFolderResult result = null;
					try {
						// A listing error creates /apps and leaves compareEntries empty, so every
						// local file is then uploaded.
						result = client.files().listFolder("/apps");
						compareEntries = collectFiles(result);
					}
					catch (ListFolderErrorException e) {
						BackupUtils.logException(e);
						client.files().createFolder("/apps");
					}

					for (File file1:files) {
						boolean exists = false;
						if (file1.isFile()) {
							AppEntry entry = new AppEntry(file1.getName(), 0);
							// Entries are matched by AppEntry equality; only a match whose
							// size is above zero counts as already uploaded.
							if (compareEntries.contains(entry)) {
								AppEntry found = compareEntries.get(compareEntries.indexOf(entry));

								// A remote copy of size zero is treated as missing, so the local
								// file is uploaded again.
								if (found.getSize() > 0) {
									exists = true;
								}
							}

							if (!exists) {
								// Concatenation assumes appsPath ends with a separator.
								// uploadToApps catches its own errors and its result is ignored,
								// so one failed file does not stop the loop.
								uploadToApps(c, appsPath + file1.getName(), false);
							}
						}
					}
				} catch (UploadErrorException e) {
					if (e.errorValue.toString().contains("insufficient_space")) {
						BackupUtils.writeLog("insufficient_space " + e.toString());
					} else {
						BackupUtils.logException(e);
					}
				}
				catch (Exception e) {
					// Errors from createFolder or paging end the sync after logging; nothing is
					// rethrown to the caller.
					BackupUtils.logException(e);
				}

			}
		}
	}

	/**
	 * SAF variant of syncApps: it compares the names from SafFileHelper.getAppsFileNames against
	 * /apps and uploads those without a nonzero-size remote copy.
	 */
	public void syncAppsFromList(Context c)
	{
		List<String> fileNames = SafFileHelper.getAppsFileNames(c);
		String appPath = BackupUtils.getApplicationsDirectory(c);

		ArrayList<AppEntry> compareEntries = new ArrayList<AppEntry>();
		try {
			ListFolderResult result = null;
			try {
				result = client.files().listFolder("/apps");
				compareEntries = collectFiles(result);
			}
			catch (ListFolderErrorException e) {
				BackupUtils.logException(e);
				client.files().createFolder("/apps");
			}

			for (String name:fileNames) {
				boolean exists = false;
				AppEntry entry = new AppEntry(name, 0);
				if (compareEntries.contains(entry)) {
					AppEntry found = compareEntries.get(compareEntries.indexOf(entry));

					if (found.getSize() > 0) {
						exists = true;
					}
				}

				if (!exists) {
					// The false returned on failure is not checked, so the remaining names are
					// still tried.
					uploadToApps(c, appPath + name, false);
				}

			}
		}
		catch (Exception e) {
			BackupUtils.logException(e);
		}
	}

	/**
	 * Data counterpart of syncApps, working against /appsData and the applications-data directory.
	 */
	public void syncAppsData(Context c) {
	    BackupUtils.writeLog("sync apps data");

		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(c))) {
			syncAppsDataFromList(c);
		}
		else {
			String appsPath = BackupUtils.getApplicationsDataDirectory(c);
			File apps = new File(appsPath);

			File[] files = apps.listFiles();
			if (files != null) {
				ArrayList<AppEntry> compareEntries = new ArrayList<AppEntry>();
				try {
					ListFolderResult result = null;
					try {
						result = client.files().listFolder("/appsData");
						compareEntries = collectFiles(result);
					} catch (ListFolderErrorException e) {
						// As in syncApps, a failed listing creates the folder and leaves
						// compareEntries empty, so every local file is uploaded.
						BackupUtils.logException(e);
						client.files().createFolder("/appsData");
					}

					for (File file1:files) {
						boolean exists = false;
						if (file1.isFile()) {
							AppEntry entry = new AppEntry(file1.getName(), 0);
							if (compareEntries.contains(entry)) {
								AppEntry found = compareEntries.get(compareEntries.indexOf(entry));

								if (found.getSize() > 0) {
									exists = true;
								}
							}

							if (!exists) {
								// Missing files here are uploaded with deleteOriginal true, which
								// means overwrite mode.
								uploadToAppsData(c, appsPath + file1.getName(), true);
							}
						}
					}
				} catch (UploadErrorException e) {
					if (e.errorValue.toString().contains("insufficient_space")) {
						BackupUtils.writeLog("insufficient_space " + e.toString());
					} else {
						BackupUtils.logException(e);
					}
				} catch (Exception e) {
					BackupUtils.logException(e);
				}
			}
		}
	}

	/**
	 * SAF variant of syncAppsData; it takes its names from SafFileHelper.getAppsDataFileNames.
	 */
	public void syncAppsDataFromList(Context c) {
		List<String> fileNames = SafFileHelper.getAppsDataFileNames(c);
		String appsPath = BackupUtils.getApplicationsDataDirectory(c);

		ArrayList<AppEntry> compareEntries = new ArrayList<AppEntry>();
		try {
			ListFolderResult result = null;
			try {
				result = client.files().listFolder("/appsData");
				compareEntries = collectFiles(result);
			} catch (ListFolderErrorException e) {
				BackupUtils.logException(e);
				client.files().createFolder("/appsData");
			}

			for (String name:fileNames) {
				boolean exists = false;
				AppEntry entry = new AppEntry(name, 0);
				if (compareEntries.contains(entry)) {
					AppEntry found = compareEntries.get(compareEntries.indexOf(entry));

					if (found.getSize() > 0) {
						exists = true;
					}
				}

				if (!exists) {
					// deleteOriginal is false here, so the default add mode applies.
					uploadToAppsData(c, appsPath + name, false);
				}
			}
		} catch (Exception e) {
			BackupUtils.logException(e);
		}
	}

	/**
	 * Returns only the first page of the root folder listing ("" is the root path in the v2 API).
	 * Any error is logged and gives null, so callers must check for null.
	 */
	public ListFolderResult listRootFolder() {
		ListFolderResult result = null;

		try {

			result = client.files().listFolder("");

			if (result == null) {
				return null;
			} else {
				return result;
			}
		} catch (Exception e) {
			BackupUtils.logException(e);
			Log.e("BackupYourMobile", e.getMessage(),e);
			result = null;
		}
		return result;
	}

	/**
	 * Filters and sorts the list in place. Names shorter than seven characters are dropped:
	 * "a.zip" (5) goes, "backup_1" (8) stays. The rest are sorted with MetadataDateComparator and
	 * reversed, so the comparator's last element ends up first. The caller's list must be mutable.
	 */
	public synchronized void sortBackups(List<Metadata> files) {
		if (files != null) {
			List<Metadata> fileTemp = new ArrayList<Metadata>();
			for (Metadata metadata : files) {
				if (StringUtils.isNotEmpty(metadata.getName())
						&& metadata.getName().length() >= 7) {
					fileTemp.add(metadata);
				}
			}
			// The list is cleared and refilled rather than replaced, so the caller's own reference
			// sees the result.
			files.clear();
			files.addAll(fileTemp);
			Collections.sort(files, new MetadataDateComparator(this));
			Collections.reverse(files);
		}
	}

	/**
	 * Gathers the names of files starting with "backup_" from every page, following the cursor
	 * with dbxClient; folders are skipped.
	 */
	public static List<String> collectBackupNames(ListFolderResult result, DbxClientV2 dbxClient) {
		List<String> allFileNames = new ArrayList<String>();
		if (result != null) {
			List<Metadata> entries = result.getEntries();
			for (Metadata entry : entries) {
				if (entry instanceof FileMetadata) {
					FileMetadata fileMetadata = (FileMetadata) entry;
					if (fileMetadata.getName().startsWith("backup_")) {
						allFileNames.add(fileMetadata.getName());
					}
				}
			}
		}


		// After the first page, each loop pass fetches the next page and adds its matching names.
		while (result.getHasMore()) {
			try {
				// On failure the loop ends and keeps the names read so far.
				result = dbxClient.files().listFolderContinue(result.getCursor());
			} catch (DbxException e) {
				e.printStackTrace();
				break;
			}
			for (Metadata entry : result.getEntries()) {
				if (entry instanceof FileMetadata) {
					FileMetadata fileMetadata = (FileMetadata) entry;
					if (fileMetadata.getName().startsWith("backup_")) {
						allFileNames.add(fileMetadata.getName());
					}
				}
			}
		}
		return allFileNames;
	}

	/**
	 * Filters an already loaded list to files whose names start with "backup_". A failed listing
	 * (null, see DropboxLoadTask) gives no names.
	 */
	public static List<String> getBackupNames(List<Metadata> result) {
		List<String> allFileNames = new ArrayList<String>();
		List<Metadata> entries = result != null ? result : new ArrayList<Metadata>();
		for (Metadata entry : entries) {
			if (entry instanceof FileMetadata) {
				FileMetadata fileMetadata = (FileMetadata) entry;
				// Only file entries count, so a folder whose name starts with "backup_" is not
				// listed.
				if (fileMetadata.getName().startsWith("backup_")) {
					allFileNames.add(fileMetadata.getName());
				}
			}
		}
		return allFileNames;
	}

	/**
	 * Searches a List of {@link Metadata}s by name
	 *
	 * @param name
	 *            Name of the entry to find
	 * @param files
	 *            List to be searched through
	 * @return Dropbox {@link Metadata} that represents an entity in a Dropbox
	 *         account, or null if none matches
	 */
	public static Metadata findByName(String name, List<Metadata> files) {
		if (files == null) {
			return null;
		} else {
			for (Metadata m : files) {
				// The match is exact and case-sensitive; the first match in list order is
				// returned.
				if (m.getName().equals(name)) {
					return m;
				}
			}
			return null;
		}
	}

	/**
	 * Downloads a file from Dropbox
	 *
	 * @param remoteFile
	 *            File stored in a Dropbox path
	 * @param localPath
	 *            Name of the local file stored somewhere on the device
	 * @return whether or not the download was successful
	 */
	public boolean downloadFile(Metadata remoteFile, String localPath, Context context) {
		// A null remoteFile returns false without touching the local path.
		if (remoteFile != null) {

			OutputStream stream = null;
			try {
				if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						&& SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(context))) {
					// Uses a SAF output stream when the working directory is a tree URI. Otherwise
					// the file is created if absent and opened with FileOutputStream, which
					// truncates any existing content.
					stream = SafFileHelper.getOutputStream(context, localPath);
				} else {
					File dst_file = new File(localPath);
					dst_file.createNewFile();
					stream = new FileOutputStream(dst_file);
				}
				// The remote path is "/" plus the entry's name, so the file is always read from
				// the account root.
				client.files().download("/" + remoteFile.getName()).download(stream);
			} catch (FileNotFoundException e) {
				// Each failure returns false; the finally block still closes the stream, and any
				// partly written local file is left in place.
				return false;
			} catch (IOException e) {
				return false;
			} catch (DownloadErrorException e) {
				e.printStackTrace();
				return false;
			} catch (DbxException e) {
				e.printStackTrace();
				return false;
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Turns every file entry on every page into an AppEntry of name and size, paging with this
	 * manager's client. Folders are skipped, and a paging error returns what was read so far. A
	 * null result gives an empty list, which the sync methods treat as nothing on the remote.
	 */
	public ArrayList<AppEntry> collectFiles(ListFolderResult result) {
		ArrayList<AppEntry> retEntries = new ArrayList<AppEntry>();
		if (result != null) {
			while (true) {
				for (Metadata entry : result.getEntries()) {
					if (entry instanceof FileMetadata) {
						FileMetadata fileMetadata = (FileMetadata) entry;
						retEntries.add(new AppEntry(fileMetadata.getName(),
								fileMetadata.getSize()));
					}
				}
				if (!result.getHasMore()) {
					break;
				}
				try {
					result = client.files().listFolderContinue(result.getCursor());
				} catch (DbxException e) {
					e.printStackTrace();
					break;
				}
			}
		}
		return retEntries;
	}

	/**
	 * Returns -1 for a null result. Entries of every page are counted; a paging error ends the
	 * count with the pages read so far.
	 */
	public static int countEntries(ListFolderResult result, DbxClientV2 dbxClient) {
		// -1 is kept only for a null result; an empty but listed folder gives 0.
		int num  = -1;
		if (result != null) {
			num = 0;

			while (true) {
				// Folder entries count as well as files: pages of 3 and 2 entries give 5.
				num += result.getEntries().size();
				if (result.getHasMore()) {
					try {
						result = dbxClient.files().listFolderContinue(result.getCursor());
					} catch (DbxException e) {
						e.printStackTrace();
						break;
					}
				} else {
					break;
				}
			}
		}

		return num;
	}

	/**
	 * Gathers entries from every page into the first page's list. Returns null when result is
	 * null; a paging error ends the loop and keeps what was read.
	 */
	public static List<Metadata> getAllEntries(ListFolderResult result, DbxClientV2 dbxClient) {
		List<Metadata> allEntries  = null;
		if (result != null) {
			// Later pages are appended to the list returned by the first page's getEntries, so
			// that list must accept addAll.
			allEntries = result.getEntries();
			while (result.getHasMore()) {
				try {
					result = dbxClient.files().listFolderContinue(result.getCursor());
					allEntries.addAll(result.getEntries());
				} catch (DbxException e) {
					e.printStackTrace();
					break;
				}
			}
		}
		return allEntries;
	}

	public DbxClientV2 getClient() {
		return client;
	}

	/**
	 * Replaces only this manager's client; DropboxClientHolder keeps its own.
	 */
	public void setClient(DbxClientV2 c) {
		this.client = c;
	}

	/**
	 * Counts "backup_" files in the root across all pages. A null listing or any exception gives
	 * 0, so a result of 0 cannot tell "no backups" apart from "listing failed".
	 */
	public int countBackups() {
		int numEntries = 0;
		try {
			ListFolderResult result = listRootFolder();
			if (result != null) {
				List<String> backups = collectBackupNames(result, client);
				numEntries = backups.size();
			}
		} catch (Exception e) {
		}
		return numEntries;
	}

	/**
	 * Lists every root entry across all pages. On any error it returns null, which DropboxLoadTask
	 * stores as backupFiles and sortBackups passes over.
	 */
	public List<Metadata> listAllEntries() {
		List<Metadata> entries  = null;

		try {
			ListFolderResult result = client.files().listFolder("");
			entries = getAllEntries(result, client);
		} catch (Exception e) {
			BackupUtils.logException(e);
			Log.e("BackupYourMobile", e.getMessage(),e);
			entries = null;
		}

		return entries;
	}

}
