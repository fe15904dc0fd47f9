/*
 * Uploads local backup files that are missing from each enabled cloud storage and then asks each
 * provider helper to sync apps and app data. onStartCommand takes a partial wake lock, reads the
 * upload switches and the stored attempt count from the service preferences, and hands control to
 * sync() on a new thread. When that thread ends, the lock is released and the service stops.
 * sync() compares local backup names with each remote listing, uploads the missing ones and
 * combines the per-provider outcomes. It then stores whether another sync is needed and how many
 * attempts have been made, so a failing run is retried by a later start.
 */
package com.obratix.full.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.obratix.full.cloud.drive.DriveBackup;
import com.obratix.full.cloud.dropbox.DropboxManager;
import com.obratix.full.cloud.onedrive.OneDriveScopes;
import com.obratix.full.cloud.onedrive.OneDriveStorage;
import com.obratix.full.cloud.orange.CloudSession;
import com.obratix.full.gui.BYMApplication;
import com.obratix.full.receiver.NetworkReceiver;
import com.dropbox.core.v2.files.Metadata;
import com.google.api.services.drive.model.File;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AuthError;
import unnamed.AuthListener;
import unnamed.AuthSession;
import unnamed.AuthStatus;
import unnamed.BackupUtils;
import unnamed.CloudClient;
import unnamed.OneDriveAuthClient;
import unnamed.SafFileHelper;

public class BackupSyncService extends Service {
	final private String TAG = "BackupYourMobile-BackupService"; 
	
	/**
	 * Preferences holding the upload switches, the Wi-Fi-only flag, the sync-needed flag and the
	 * attempt counter; sync() writes its outcome back here.
	 */
	private SharedPreferences runPreferences;
	
	private CloudSession orangeUtils;
	
	private DriveBackup driveUtils;
	private boolean uploadToDrive = false;
	
	private DropboxManager dropboxUtils;
	private boolean uploadToDropbox = false;
	
	OneDriveAuthClient mAuthClient;
	CloudClient client;
	OneDriveStorage onedriveUtils;
	private boolean uploadToOneDrive = false;
	
	private boolean uploadToOrange = false;
	
	PowerManager.WakeLock wakeLock;
	
	private boolean onlyWifi = false;
	
	/**
	 * Local backup directory, read at the start of each sync() run; the upload paths for every
	 * provider are built from it.
	 */
	String workDir;

	/**
	 * Loaded from "backup_sync_attempts" on each start and incremented once by sync(), so it
	 * counts consecutive unsuccessful runs.
	 */
	private int syncAttempts;
	/**
	 * A field rather than a local because the anonymous auth listener assigns it, and Java only
	 * lets inner classes capture final locals.
	 */
	boolean onedriveResult = true;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			try{
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BACKUP_SYNC");
				wakeLock.acquire();
				
				runPreferences = BackupUtils.getServicePreferences(this);
				
				syncAttempts = BackupUtils.getPreferenceInt(runPreferences, "backup_sync_attempts", 0);
				
				uploadToDrive = BackupUtils.isDriveAutoUpload(runPreferences);
				uploadToDropbox = BackupUtils.isDropboxAutoUpload(runPreferences);
				uploadToOneDrive = BackupUtils.isOneDriveAutoUpload(runPreferences);
				uploadToOrange = BackupUtils.isOrangeAutoUpload(runPreferences);
				
				dropboxUtils = new DropboxManager(this);
				driveUtils = new DriveBackup(this);
				orangeUtils = new CloudSession();
				
				onlyWifi = BackupUtils.getPreferenceBoolean(runPreferences, "only_wifi", false);				
	
				// Without Wi-Fi under the Wi-Fi-only setting, the service stops without touching
				// the attempt counter or the sync-needed flag, so this start leaves no trace.
				if (onlyWifi && !NetworkReceiver.isOnlineWifiOnly(this)) {
					if (wakeLock != null && wakeLock.isHeld()) {
						wakeLock.release();
					}
					stopSelf();
				} else {	
					// Runs sync() off the main thread because it does network I/O and may block on
					// the OneDrive latch. The finally block releases the lock and stops the
					// service even if sync() throws.
					new Thread(new Runnable() {
	    				public void run() {
	    					try{
	    						sync();
	    					} finally {
	    						if (wakeLock != null && wakeLock.isHeld()) {
	    							wakeLock.release();
	    						}
	    						stopSelf();
	    					}
	    				}
	    			}).start();
				}
	        } catch (Exception e) {
	        	// A failure while setting up is logged and the wake lock is dropped, so it is not
	        	// held indefinitely.
	        	BackupUtils.logException(e);
	        	if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
	        }
		} finally {
			
		}
		// START_NOT_STICKY stops the system from restarting the service on its own after it is
		// killed.
		return START_NOT_STICKY;
	}
	
	final void sync(){
		// Both flags start true so that a disabled provider counts as a success. Each upload then
		// uses "? result : false", so a single failure keeps the flag false for the rest of the
		// run.
		boolean dropboxResult = true;
		boolean driveResult = true;
	
		syncAttempts += 1;
		
		BackupUtils.writeLog("sync started attempt: " + syncAttempts);
		
		// Trace from a stored count of 0: the first run makes it 1, and a failure saves 1. The
		// second run makes it 2, and a failure saves 2. The third run makes it 3, clears the flag,
		// resets the counter to 0 and uploads nothing.
		if (syncAttempts > 2) {
			BackupUtils.setBackupSyncNeeded(runPreferences, false);
			BackupUtils.setPreferenceInt(runPreferences, "backup_sync_attempts", 0);
			
			BackupUtils.writeLog("too many sync attempts giving up");
		} else {
			this.workDir = BackupUtils.getWorkingDirectory(this);
			
			final List<String> localList = BackupUtils.listBackupFiles(this);
			
			try{
				if(uploadToDrive){
					BackupUtils.writeLog("sync drive");
					
					String driveFolderId = BackupUtils.getDriveFolderId(runPreferences);
					List<File> driveList = driveUtils.listFolderFiles(driveFolderId);
					if(driveList != null){
						List<String> syncList = filesToSyncDrive(driveList, localList);
						
						Iterator<String> iterator = syncList.iterator();
						while(iterator.hasNext()){
							boolean sdcardFile = false;
							
							String fileName = iterator.next();
							
							// Tree-URI working directories come from the storage access framework,
							// which exists only from API level 21. Older devices always upload
							// straight from workDir.
							if(android.os.Build.VERSION.SDK_INT >= 21){
								if(SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(this))){	
									sdcardFile= SafFileHelper.copyFileFromSafIfMissing(this, workDir + java.io.File.separator + fileName);
									// With a storage-framework working directory the file is uploaded from the external
									// backup path; a copy made just for this upload is deleted
									// afterwards, while a file that was already there is kept.
									driveResult = driveUtils.uploadBackupFile(SafFileHelper.getExternalBackupPath() + java.io.File.separator + fileName) ? driveResult: false;
									
									if(sdcardFile){
										new java.io.File(SafFileHelper.getExternalBackupPath() + java.io.File.separator + fileName).delete();
									}
								}else{
									driveResult = driveUtils.uploadBackupFile(workDir + fileName) ? driveResult: false;
								}
							}else{
								driveResult = driveUtils.uploadBackupFile(workDir + fileName) ? driveResult: false;
							}
						}
					}else{
						// A null listing counts as a Drive failure. The app and app-data sync
						// below still run.
						driveResult = false;
					}
					
					driveUtils.syncApps(this);
					driveUtils.syncAppsData(this);
				}
				
				if(uploadToDropbox){
					BackupUtils.writeLog("sync dropbox");
					
					List<Metadata> dropboxList = dropboxUtils.listAllEntries();
					if(dropboxList != null){
						List<String> syncList = filesToSyncDropbox(dropboxList, localList);
						
						Iterator<String> iterator = syncList.iterator();
						while(iterator.hasNext()){
							String fileName = iterator.next();
							
							// The Dropbox path joins workDir and the name with a separator; the
							// non-tree Drive branch concatenates them directly.
							dropboxResult = dropboxUtils.uploadFile(workDir + java.io.File.separator + fileName, this) ? dropboxResult: false;
						}
					}else{
						dropboxResult = false;
					}
					
					dropboxUtils.syncApps(this);
					dropboxUtils.syncAppsData(this);
				}
				if(uploadToOrange){
					BackupUtils.writeLog("sync orange");
					
					orangeUtils.syncBackups(this);
				}
				
				// Login is asynchronous: sync() waits for the listener to finish before evaluating
				// onedriveResult, so a OneDrive failure found in the callback affects this run's
				// saved outcome.
				if(uploadToOneDrive){ //first need to log in and get client object
					BackupUtils.writeLog("sync onedrive");
					
					BYMApplication application = (BYMApplication) getApplication();
					// The auth client is registered on the application object before initialize is
					// called.
					mAuthClient = new OneDriveAuthClient(application, "YOUR_ONEDRIVE_CLIENT_ID");
			    	application.setAuthClient(mAuthClient);
			    	// The latch has a count of one. Both callbacks count it down, and the success
			    	// callback does so in a finally block, so an exception during the OneDrive
			    	// upload cannot leave sync() waiting.
			    	final CountDownLatch latch = new CountDownLatch(1);
			    	
			    	mAuthClient.initialize(Arrays.asList(OneDriveScopes.SCOPES),new AuthListener(){
			    		@Override
						public void onAuthError(AuthError error, Object userState) {
							latch.countDown();
							BackupUtils.writeLog("sync onedrive auth failed");
							
						}
			    		@Override
						public void onAuthComplete(AuthStatus status,
								AuthSession session, Object userState) {
							try {
			    			
							// A status other than CONNECTED is only logged and leaves
							// onedriveResult unchanged.
							if (status == AuthStatus.CONNECTED) {
								BackupUtils.writeLog("sync onedrive auth succeded");
								
								client = new CloudClient(session);
								
								onedriveUtils = new OneDriveStorage(BackupSyncService.this, mAuthClient, client);
								
								List<JSONObject> onedriveList = onedriveUtils.listBackupFiles();//listing on OneDrive
								
								if(onedriveList != null){
									// Unlike the Drive and Dropbox paths, this loop walks
									// localList directly without skipping empty names.
									Iterator<String> iterator = localList.iterator();
									while(iterator.hasNext()){
										String fileName = iterator.next();
										
										if(!onedriveContains(fileName, onedriveList)){
											onedriveResult = onedriveUtils.uploadFile(workDir + java.io.File.separator + fileName, false, BackupSyncService.this) ? onedriveResult: false;
										}
									}
								}else{
									onedriveResult = false;
								}
								
								onedriveUtils.syncApps(BackupSyncService.this);
								onedriveUtils.syncAppsData(BackupSyncService.this);
							}else{
								BackupUtils.writeLog("sync onedrive auth failed");
								
							}
							} finally {
								latch.countDown();
							}
						}
			    	});
			    	// Blocks the sync thread until a callback fires. An InterruptedException here
			    	// falls into the generic catch below.
			    	latch.await();
				}
			}catch (OutOfMemoryError e) {
				Log.e("BackupYourMobile", e.getMessage(), e);
	        	BackupUtils.logMessageWithException("BackupYourMobile", e);
	        	dropboxResult = false;
				driveResult = false;
	        } catch (Exception e) {
				Log.e("BackupYourMobile", e.getMessage(), e);
	        	BackupUtils.logMessageWithException("BackupYourMobile", e);
	        	dropboxResult = false;
				driveResult = false;
	        }
			
			// Only when all three outcomes are true is the sync-needed flag cleared and the
			// counter reset. Otherwise the incremented count is saved for the next start.
			if(driveResult && dropboxResult && onedriveResult){
				BackupUtils.setBackupSyncNeeded(runPreferences, false);
				BackupUtils.setPreferenceInt(runPreferences, "backup_sync_attempts", 0);
			}else{
				BackupUtils.writeLog("sync driveResult: " + driveResult + " dropboxResult: " + dropboxResult + " onedriveResult: " + onedriveResult);
				
				BackupUtils.setBackupSyncNeeded(runPreferences, true);
				BackupUtils.setPreferenceInt(runPreferences, "backup_sync_attempts", syncAttempts);
			}
		}
		
	}
	
	
	/**
	 * Keeps local names that are non-empty and match no Drive title. For example, local [backup_a,
	 * "", backup_b] with remote [backup_a] gives [backup_b].
	 */
	private List<String> filesToSyncDrive(List<File> driveList, List<String> localList){
		List<String> syncList = new ArrayList<String>();
		
		Iterator<String> iterator = localList.iterator();
		while(iterator.hasNext()){
			String fileName = iterator.next();
			
			if(StringUtils.isNotEmpty(fileName) && !driveContains(fileName, driveList)){
				syncList.add(fileName);
			}
		}
		
		return syncList;
	}
	
	/**
	 * The same filter as the Drive version, matched against Dropbox entry names.
	 */
	private List<String> filesToSyncDropbox(List<Metadata> dropboxList, List<String> localList){
		List<String> syncList = new ArrayList<String>();
		
		BackupUtils.writeLog("filesToSyncDropbox");
		
		Iterator<String> iterator = localList.iterator();
		while(iterator.hasNext()){
			String fileName = iterator.next();
			
			if(StringUtils.isNotEmpty(fileName) && !dropboxContains(fileName, dropboxList)){
				syncList.add(fileName);
			}
		}
		
		return syncList;
	}
	
	/**
	 * Cuts the path at the first "backup_", so "/dir/backup_1.zip" gives "backup_1.zip". If the
	 * marker is absent, indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
	 */
	private String getFileName(String filePath){
		return filePath.substring(filePath.indexOf("backup_"));
	}
	
	/**
	 * Linear scan using an exact, case-sensitive comparison with each Drive file's title.
	 */
	private boolean driveContains(String fileName, List<File> driveList){
		Iterator<File> iterator = driveList.iterator();
		while(iterator.hasNext()){
			File f = iterator.next();
			if(fileName.equals(f.getTitle())){
				return true;
			}
		}
		
		return false;
	}
	
	private boolean dropboxContains(String fileName, List<Metadata> dropboxList){
		Iterator<Metadata> iterator = dropboxList.iterator();
		while(iterator.hasNext()){
			Metadata f = iterator.next();
			if(fileName.equals(f.getName())){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Compares each entry's "name" value. An entry without that key raises JSONException, which is
	 * logged, and the scan moves on to the next entry.
	 */
	final boolean onedriveContains(String fileName, List<JSONObject> onedriveList){
		Iterator<JSONObject> iterator = onedriveList.iterator();
		while(iterator.hasNext()){
			JSONObject f = iterator.next();
			try {
				if(fileName.equals(f.get("name"))){
					return true;
				}
			} catch (JSONException e) {
				 BackupUtils.logException(e);
				 Log.e("BackupYourMobile", e.toString());
			}
		}
		
		return false;
	}
	
	
	/**
	 * Matches on substring rather than equality, so "backup_1" is found in "backup_12.zip". An
	 * empty mediumFileName matches whenever the list has at least one entry.
	 */
	private boolean localContains(String mediumFileName, List<String> localList){
		Iterator<String> iterator = localList.iterator();
		while(iterator.hasNext()){
			String localFileName = iterator.next();
			if(localFileName.indexOf(mediumFileName) >= 0){
				return true;
			}
		}
		
		return false;
	}
	


	/**
	 * Returning null means clients cannot bind; the service works only through startService
	 * intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
}
