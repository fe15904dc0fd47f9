/*
 * Keeps backups in a OneDrive folder named BackupYourMobile through a CloudClient connection. It
 * finds or creates that folder and its apps and appsData subfolders, uploads backup and per-app
 * files, lists and sorts folder contents, and downloads single entries to a local or SAF
 * destination. Each method that calls the connection first checks it for null and then returns
 * null, false or 0. The connection is set by a constructor, or later by AuthListener after
 * sign-in. The backup folder id is cached in folderId, and service exceptions are caught inside
 * the methods, so callers only see those fallback values.
 */
package com.obratix.full.cloud.onedrive;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.util.Log;

import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;
import com.obratix.full.gui.Constans;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BackupUtils;
import unnamed.CloudClient;
import unnamed.DownloadOperation;
import unnamed.OneDriveAuthClient;
import unnamed.OverwriteMode;
import unnamed.SafFileHelper;

/**
 * Uploads, lists and downloads backups in a "BackupYourMobile" folder on OneDrive.
 */
public class OneDriveStorage {

	/**
	 * Name of the subfolder that findOrCreateFolder places under folderId for application files.
	 */
	public static final String FOLDER_APPS = "apps";

	/**
	 * Name of the subfolder for application data files, created the same way as FOLDER_APPS.
	 */
	public static final String FOLDER_APPS_DATA = "appsData";

	private boolean initialized;

	/**
	 * Cached id of the BackupYourMobile folder. It is null or empty until a constructor loads it
	 * from preferences, or until uploadFile or listBackupFiles resolves it.
	 */
	private String folderId;

	/**
	 * Package-private so FolderIdSaver can write the folder id into the same preferences.
	 */
	SharedPreferences prefs;

	/**
	 * Package-private so AuthListener can fill it in after sign-in. While it is null, every
	 * service call below is skipped.
	 */
	CloudClient connection;

	private OneDriveAuthClient client;

	/**
	 * Only one of service and activity is set, depending on the constructor. Uploads read the
	 * error text from whichever is non-null.
	 */
	private Service service;

	private Activity activity;

	/**
	 * Reads preferences and the cached folder id through the activity; the client and connection
	 * are used as given.
	 */
	public OneDriveStorage(final Activity activity, OneDriveAuthClient client, final CloudClient connection) {
		this.activity = activity;
		this.prefs = BackupUtils.getActivityPreferences(this.activity);
		this.folderId = BackupUtils.getPreferenceString(this.prefs, "onedrive_folder_id");
		this.client = client;
		this.connection = connection;
	}

	/**
	 * Same as the activity constructor, but reads preferences through the service.
	 */
	public OneDriveStorage(final Service service, OneDriveAuthClient client, final CloudClient connection) {
		this.service = service;
		this.prefs = BackupUtils.getServicePreferences(this.service);
		this.folderId = BackupUtils.getPreferenceString(this.prefs, "onedrive_folder_id");
		this.client = client;
		this.connection = connection;
	}

	/**
	 * Creates its own auth client, registers it with the application and starts sign-in, so
	 * connection stays null until AuthListener gets CONNECTED. folderId is not loaded here, so
	 * later calls resolve the folder themselves.
	 */
	public OneDriveStorage(final Service service) {
		this.service = service;
		this.prefs = BackupUtils.getServicePreferences(this.service);
		  BYMApplication app = (BYMApplication) service.getApplication();
          client = new OneDriveAuthClient(app, "YOUR_ONEDRIVE_CLIENT_ID");
                  app.setAuthClient(client);
		  // AuthListener holds this object so it can set connection when the callback runs.
		  client.initialize(Arrays.asList(OneDriveScopes.SCOPES),
                  new AuthListener(this));
	}

	/**
	 * Starts the folder lookup on a new thread and returns at once; it does nothing when not
	 * connected. The id only reaches preferences, not the folderId field.
	 */
	public void saveFolderIdAsync() {
		if (this.connection != null) {
			new Thread(new FolderIdSaver(this)).start();
		}
	}

	/**
	 * Returns the id of an existing BackupYourMobile folder in the root, or else creates one. It
	 * returns null when not connected or when creation throws.
	 */
	public String createBackupFolder() {
		String result = null;
		if(this.connection!=null){
			String backupFolderId = this.findBackupFolderId();
			if(StringUtils.isNotEmpty(backupFolderId)){
				result = backupFolderId;
			}
			else{
				try{
					JSONObject body = new JSONObject();
					body.put("name", "BackupYourMobile");
					body.put("description", "BackupYourMobile");
					// The new folder's name and description go in the JSON body, and the
					// response's id field becomes the result; optString yields an empty string if
					// that field is missing.
					JSONObject folder = this.connection.post("me/skydrive", body).getResult();
					result = folder.optString("id");
					String name = folder.optString("name");
				}
				catch(Exception e){
					System.out.println(e);
				}
			}
		}
		return result;
	}
	
	/**
	 * Scans only the root listing's data array and takes the first entry whose type is folder and
	 * whose name is exactly BackupYourMobile. The match is case-sensitive and not recursive. It
	 * returns null if nothing matches or the request fails.
	 */
	public String findBackupFolderId(){
		String result = null;
		if(this.connection!=null){
			try {
				JSONObject folders = this.connection.get("me/skydrive/files").getResult();
				JSONArray folderArray = folders.getJSONArray("data");
				int numFolders = folderArray.length();
				if(numFolders>0){
					for(int i=0;i<numFolders;i++){
						JSONObject currFolder = folderArray.getJSONObject(i);
						String type = currFolder.optString("type");
						if("folder".equals(type)){
							String currFolderName = currFolder.optString("name");
							if("BackupYourMobile".equals(currFolderName)){
								result = currFolder.optString("id");
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				BackupUtils.logException(e);
			} 
		}
		return result;
	}
	
	/**
	 * Generalises createBackupFolder to any name and parent; a null or empty parentId means the
	 * root. Example: findOrCreateFolder("apps", "p1") lists p1/files, and it posts a new folder to
	 * p1 only when no folder named apps is found there.
	 */
	public String findOrCreateFolder(String folderName, String parentId){
		String result = null;
		if(this.connection!=null){
			String backupFolderId = this.findFolderId(folderName, parentId);
			if(StringUtils.isNotEmpty(backupFolderId)){
				result = backupFolderId;
			}
			else{
				try{
					JSONObject body = new JSONObject();
					body.put("name", folderName);
					body.put("description", folderName);
					JSONObject folder;
					if(StringUtils.isEmpty(parentId)){
						folder = this.connection.post("me/skydrive", body).getResult();
					}
					else{
						// The parent id itself is the path the new child folder is posted to.
						folder = this.connection.post(parentId, body).getResult();
					}
					result = folder.optString("id");
					String name = folder.optString("name");
				}
				catch(Exception e){
					System.out.println(e);
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns null for an empty name without calling the service. Otherwise it lists the parent's
	 * files, or the root's when parentId is empty, and takes the first folder whose name matches
	 * exactly.
	 */
	public String findFolderId(String folderName, String parentId){
		String result = null;
		if(this.connection!=null && !StringUtils.isEmpty(folderName)){
			try {
				JSONObject folders;
				if(StringUtils.isEmpty(parentId)){
					folders = this.connection.get("me/skydrive/files").getResult();
				}
				else{
					folders = this.connection.get(parentId + "/files").getResult();
				}
				JSONArray folderArray = folders.getJSONArray("data");
				int numFolders = folderArray.length();
				if(numFolders>0){
					for(int i=0;i<numFolders;i++){
						JSONObject currFolder = folderArray.getJSONObject(i);
						String type = currFolder.optString("type");
						if("folder".equals(type)){
							String currFolderName = currFolder.optString("name");
							if(folderName.equals(currFolderName)){
								result = currFolder.optString("id");
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				BackupUtils.logException(e);
			} 
		}
		return result;
	}

	/**
	 * Uploads one backup file into the main folder. Only on success does it increase
	 * onedrive_backups_no and update safety_Level.
	 */
	public boolean uploadFile(final String fileName, final boolean overwrite,final Context context) {
		boolean result = false;
		if (this.connection != null) {
			String errBody = null;
			InputStream inputStream = null;
			try {
				// Resolves and caches the folder id on first use, so later uploads skip the
				// lookup.
				if(StringUtils.isEmpty(this.folderId)){
					this.folderId = createBackupFolder();
				}
				long length = 0;
				// On Lollipop and later, when the working directory is a SAF tree URI, the file is
				// read through SafFileHelper; otherwise it is read through java.io. Both branches
				// supply a stream and its byte length.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
						&& SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(context))){
					inputStream = SafFileHelper.getInputStream(context, fileName);
					length = SafFileHelper.getFileSize(context, fileName);
				}
				else{
					File file = new File(fileName);
					inputStream = new FileInputStream(file);
					length = file.length();
				}
				// The remote name starts at the first "backup_": "/dir/backup_x.zip" becomes
				// "backup_x.zip". If the prefix is absent, indexOf gives -1 and substring throws,
				// so the catch block handles it.
				int index = fileName.indexOf("backup_");
				String uploadFileName = fileName.substring(index);
				if(overwrite){
					this.connection.upload(this.folderId, uploadFileName, inputStream, length, OverwriteMode.Overwrite);
				}
				else{
					this.connection.upload(this.folderId, uploadFileName, inputStream, length, OverwriteMode.DoNotOverwrite);
				}
				BackupUtils.writeLog("Uploaded to onedrive: " + uploadFileName);
			} catch (Exception e) {
				BackupUtils.logException(e);
				Log.e("BackupYourMobile", e.getMessage(), e);
				// errBody is the only failure flag. Both the result and the counter update below
				// depend on it being set here.
				if (this.activity != null) {
					errBody = this.activity.getResources().getString(R.string.unknownError);
				}
				if (this.service != null) {
					errBody = this.service.getResources().getString(R.string.unknownError);
				}
			}
			finally{
				// Closed in finally so the stream is released on success and on failure; close
				// errors are ignored.
				if(inputStream!=null){
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			}
			// Example: with a stored count of 1, backupsNo becomes 2.
			// BackupUtils.isSafetyLevelAtLeastTwo decides whether that means green; otherwise a
			// positive count sets yellow.
			if(StringUtils.isEmpty(errBody)){
				int backupsNo = BackupUtils.getPreferenceInt( this.prefs, "onedrive_backups_no", 0) + 1;
				BackupUtils.setPreferenceInt( this.prefs, "onedrive_backups_no", backupsNo);
				if(BackupUtils.isSafetyLevelAtLeastTwo(backupsNo)){
					BackupUtils.setPreferenceInt( this.prefs, "safety_Level", Constans.SAFETY_LEVEL_GREEN_EXCL);
				}
				else if(backupsNo>0){
					BackupUtils.setPreferenceInt( this.prefs, "safety_Level", Constans.SAFETY_LEVEL_YELLOW);
				}
			}
			result = StringUtils.isEmpty(errBody);
		}
		return result;
	}
	
	/**
	 * Like uploadFile, but into a given folder. It uses the name after the last slash, and it
	 * leaves folderId and the counters untouched.
	 */
	public boolean uploadFileToFolder(final String fileName, final String folderId, final boolean overwrite, final Context context) {
		boolean result = false;
		if (this.connection != null) {
			String errBody = null;
			InputStream inputStream = null;
			try {
				// Only the SAF branch measures the file, so plain files are passed to upload with
				// length -1.
				long length = -1;
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
						&& SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(context))){
					inputStream = SafFileHelper.getInputStream(context, fileName);
					length = SafFileHelper.getFileSize(context, fileName);
				}
				else{
					File file = new File(fileName);
					inputStream = new FileInputStream(file);
				}
				// "/a/apps/x.apk" becomes "x.apk"; a name without a slash gives lastIndexOf -1 and
				// is kept whole.
				String uploadFileName = fileName.substring(fileName.lastIndexOf("/")+1);
				if(overwrite){
					this.connection.upload(folderId, uploadFileName, inputStream, length, OverwriteMode.Overwrite);
				}
				else{
					this.connection.upload(folderId, uploadFileName, inputStream, length, OverwriteMode.DoNotOverwrite);
				}
				BackupUtils.writeLog("Uploaded to onedrive: " + uploadFileName);
			} catch (Exception e) {
				BackupUtils.logException(e);
				Log.e("BackupYourMobile", e.getMessage(), e);
				if (this.activity != null) {
					errBody = this.activity.getResources().getString(R.string.unknownError);
				}
				if (this.service != null) {
					errBody = this.service.getResources().getString(R.string.unknownError);
				}
			}
			finally{
				if(inputStream!=null){
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			}
			result = StringUtils.isEmpty(errBody);
		}
		return result;
	}

	/**
	 * Uploads the files of the local applications directory into the apps subfolder with overwrite
	 * off, so existing remote copies are kept.
	 */
	public void syncApps(Context context) {
		BackupUtils.writeLog("sync apps");
		BackupUtils.writeLog("sync apps");
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
				&& SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(context))){
			uploadAppsFromMediaStore(context);
			
		}
		else {
			String appsDir = BackupUtils.getApplicationsDirectory(context);
			// If folderId is still null here, findOrCreateFolder treats the parent as the drive
			// root.
			String appsFolderId = this.findOrCreateFolder(FOLDER_APPS, folderId);
			File appsDirectory = new File(appsDir);
			// listFiles returns null for a missing or unreadable directory, and then nothing is
			// uploaded. Subdirectories are skipped.
			File[] apps = appsDirectory.listFiles();
			if(apps!=null){
				for(File currFile: apps){
					if(currFile.isFile()){
						// The directory path is joined to the name with no separator added, so
						// appsDir has to end with one.
						this.uploadFileToFolder(appsDir + currFile.getName(), appsFolderId, false, context);
					}
				}
			}
		}
		
	}

	/**
	 * Same flow as syncApps for application data, but with overwrite on, so newer data replaces
	 * remote copies.
	 */
	public void syncAppsData(Context context) {
		BackupUtils.writeLog("sync apps data");
		BackupUtils.writeLog("sync apps");
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
				&& SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(context))){
			uploadAppsDataFromMediaStore(context);
			
		}
		else {
			String appsDataDir = BackupUtils.getApplicationsDataDirectory(context);
			String appsDataFolderId = this.findOrCreateFolder(FOLDER_APPS_DATA, folderId);
			File appsDataDirectory = new File(appsDataDir);
			File[] appsData = appsDataDirectory.listFiles();
			if(appsData!=null){
				for(File currFile: appsData){
					if(currFile.isFile()){
						this.uploadFileToFolder(appsDataDir + currFile.getName(), appsDataFolderId, true, context);
					}
				}
			}
		}
	}
	
	/**
	 * SAF variant: file names come from SafFileHelper and are joined to the applications folder
	 * with File.separator. The boolean from each upload is discarded, so one failed file does not
	 * stop the rest.
	 */
	public void uploadAppsFromMediaStore(Context context){
		BackupUtils.writeLog("sync apps");
		String appsFolderId = this.findOrCreateFolder(FOLDER_APPS, folderId);
		List<String> files = SafFileHelper.getAppsFileNames(context);
		String appsDir = BackupUtils.getApplicationsFolder(context) + File.separator;
		for(String currFile : files){
			String filePath = appsDir + currFile;
			this.uploadFileToFolder(filePath, appsFolderId, false, context);
		}
	}
	
	/**
	 * SAF variant for application data, uploading with overwrite on.
	 */
	public void uploadAppsDataFromMediaStore(Context context){
		BackupUtils.writeLog("sync apps data");
		String appsDataDir = BackupUtils.getApplicationsDataFolder(context) + File.separator;
		String appsDataFolderId = this.findOrCreateFolder(FOLDER_APPS_DATA, folderId);
		List<String> files = SafFileHelper.getAppsDataFileNames(context);
		for (String currFile : files) {
			String filePath = appsDataDir + currFile;
			this.uploadFileToFolder(filePath, appsDataFolderId, true, context);
		}
	}

	/**
	 * Returns every entry of the main backup folder, folders included, in the order the service
	 * lists them. It returns an empty list for an empty folder, and null when not connected or on
	 * any failure.
	 */
	public List<JSONObject> listBackupFiles() {
		List<JSONObject> result = null;
		if(this.connection!=null){
			try{
				// Permits all operations on the calling thread so the network calls below are
				// allowed even on the main thread. The policy stays set on that thread after the
				// method returns.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
						StrictMode.setThreadPolicy(policy);
				if(StringUtils.isEmpty(this.folderId)){
					this.folderId = this.createBackupFolder();
				}
				JSONObject filesList = this.connection.get(folderId + "/files").getResult();
				JSONArray filesArray = filesList.getJSONArray("data");
				BackupUtils.writeLog("onedrive listFiles: " + filesList);
				List<JSONObject> files = new ArrayList<JSONObject>();
				if(filesArray!=null){
					int size = filesArray.length();
					for(int i=0;i<size;i++){
						files.add(filesArray.getJSONObject(i));
					}
				}
				result = files;
			}
			catch(Exception e){
				BackupUtils.logException(e);
				Log.e("BackupYourMobile", e.getMessage(), e);
			}
		}
		return result;
	}
	
	/**
	 * Lists any folder by id, without changing StrictMode and without resolving or creating
	 * folderId.
	 */
	public List<JSONObject> listFilesInFolder(String folderId) {
		List<JSONObject> result = null;
		if(this.connection!=null){
			try{
				JSONObject filesList = this.connection.get(folderId + "/files").getResult();
				JSONArray filesArray = filesList.getJSONArray("data");
				BackupUtils.writeLog("onedrive listFiles: " + filesList);
				List<JSONObject> files = new ArrayList<JSONObject>();
				if(filesArray!=null){
					int size = filesArray.length();
					for(int i=0;i<size;i++){
						files.add(filesArray.getJSONObject(i));
					}
				}
				result = files;
			}
			catch(Exception e){
				BackupUtils.logException(e);
				Log.e("BackupYourMobile", e.getMessage(), e);
			}
		}
		return result;
	}

	/**
	 * Sorts ascending with BackupFileComparator, which compares the timestamps after "backup_" in
	 * the names. It then reverses the list so the latest timestamp comes first. A null list is
	 * left alone.
	 */
	public void sortNewestFirst(List<JSONObject> fileList) {
		if (fileList != null) {
			Collections.sort(fileList, new BackupFileComparator(this));
			Collections.reverse(fileList);
		}
	}

	/**
	 * Downloads an entry's content into destination under the entry's own name. It returns true
	 * only after a positive content length and a finished write. A name that fails isPlainFileName
	 * is refused before any request is made.
	 */
	public boolean downloadFile(final JSONObject file, final String destination, Context context) {
		boolean result = false;
		if (this.connection != null && isPlainFileName(file.optString("name"))) {
			try {
				// The download path is the entry id followed by /content.
				String docId = file.optString("id") + "/content";
				DownloadOperation content = this.connection.download(docId);
				if (content != null) {
					long length = content.getContentLength();
					// A zero or negative length counts as failure, and nothing is written.
					if (length > 0) {
						if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
								&& SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(context))){
							SafFileHelper.writeStreamToSaf(context, content.getStream(), destination, file.optString("name"));
						}
						else{
							BackupUtils.copyStreamToFile(content.getStream(), destination, file.optString("name"));
						}
						result = true;
					}
				}
			} catch (Exception e) {
				BackupUtils.logException(e);
			}
		}
		return result;
	}
	
	/**
	 * Accepts a name only if it is non-null, contains no slash, backslash or NUL, and is not "."
	 * or "..". For example, "backup_1.zip" passes, while "../x" and "a/b" fail.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null
				&& name.indexOf('/') < 0
				&& name.indexOf('\\') < 0
				&& name.indexOf('\0') < 0
				&& !".".equals(name)
				&& !"..".equals(name);
	}

	/**
	 * Counts the files in the backup folder, leaving folders out. Any failure yields 0.
	 */
	public int countBackups(){
		int result = 0;
		try {
			// Looks the folder up again instead of using the cached folderId; if it is not found,
			// the count stays 0.
			String backupFolderId = this.findBackupFolderId();
			if(backupFolderId != null){
				List<JSONObject> files = this.listFilesInFolder(backupFolderId);
				if(files!=null){
					for(JSONObject file : files){
						// Unlike optString, getString throws when type is missing. The catch below
						// then ends the loop, and the count reached so far is returned.
						if(!"folder".equals(file.getString("type"))) result++;
					}
				}
			}
		} catch (Exception e) {
			
		}
		return result;
	}
}
