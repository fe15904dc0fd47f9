/*
 * Runs a scheduled, unattended backup of the device's data categories into one encrypted archive,
 * then optionally uploads that archive to cloud targets. onStartCommand loads both preference
 * sets, decides the cloud targets, and asks shouldPerformBackup whether a run is due. If it is
 * due, a background thread takes a partial wake lock, goes to the foreground and calls
 * performBackup. performBackup calls one backup step per enabled category, and each step appends
 * its output paths to the shared filesToZip list before the list is zipped, pruned, copied to SAF
 * storage and uploaded. Every path through the thread ends in stopSelf, and a start that finds
 * nothing due stops the service at once.
 */
package com.obratix.full.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;

import com.obratix.full.R;
import com.obratix.full.cloud.drive.DriveBackup;
import com.obratix.full.cloud.dropbox.DropboxManager;
import com.obratix.full.cloud.onedrive.OneDriveScopes;
import com.obratix.full.cloud.onedrive.OneDriveStorage;
import com.obratix.full.cloud.orange.CloudSession;
import com.obratix.full.gui.BYMApplication;
import com.obratix.full.gui.Constans;
import com.obratix.full.receiver.NetworkReceiver;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import unnamed.ApnsDataAccess;
import unnamed.ApnsDao;
import unnamed.AppBackupTarget;
import unnamed.AppsDao;
import unnamed.AccountSource;
import unnamed.AttachmentItem;
import unnamed.AuthError;
import unnamed.AuthListener;
import unnamed.AuthSession;
import unnamed.AuthStatus;
import unnamed.AppUtils;
import unnamed.BackupRecord;
import unnamed.BackupUtils;
import unnamed.BookmarkProvider;
import unnamed.BookmarkSource;
import unnamed.BrowserHistoryItem;
import unnamed.CalendarDao;
import unnamed.CallLogEntry;
import unnamed.CallLogProvider;
import unnamed.CallLogSource;
import unnamed.CloudClient;
import unnamed.ContactSource;
import unnamed.ContactSources;
import unnamed.DictionaryGateway;
import unnamed.DictionaryStore;
import unnamed.ExtendedRecord;
import unnamed.KeyValueEntry;
import unnamed.LibraryEntry;
import unnamed.MessageSource;
import unnamed.MessagingDao;
import unnamed.MmsRecord;
import unnamed.OneDriveAuthClient;
import unnamed.RecordSource;
import unnamed.SuShell;
import unnamed.SafFileHelper;
import unnamed.SecureSettingsStore;
import unnamed.SmsMessage;
import unnamed.SyncController;
import unnamed.SystemSettingsGateway;
import unnamed.SystemSettingsStore;
import unnamed.VCard;
import unnamed.WifiNetworkConfig;
import unnamed.WifiSupplicantConfig;
import unnamed.WordFrequencyEntry;

/**
 * Started-only service: onBind returns null, and every backup run is driven from onStartCommand.
 */
public class BackupService extends Service {
	/**
	 * Tag passed to Log.e in the per-category backup steps; the app-related steps log under a
	 * separate literal tag instead.
	 */
	private final String TAG = "BackupYourMobile-BackupService";

	/**
	 * Set true at the start of performBackup and false when it ends or fails; in this class it is
	 * only read by the log line in onDestroy.
	 */
	boolean isBackupRunning = false;

	/**
	 * Service state: last run time, auto-upload flags, root_access, only_wifi and the sync-attempt
	 * counter and sync-needed flag written after uploads.
	 */
	private SharedPreferences runPreferences;
	/**
	 * User choices: interval, categories to back up, notification and Wi-Fi options.
	 */
	private SharedPreferences mainPreferences;

	/**
	 * Assigned in onStartCommand and read by startForeground and the Wi-Fi toggling, so both
	 * depend on onStartCommand having run first.
	 */
	private Context ctx;

	/**
	 * Recreated at the start of each performBackup and filled by writeVersionFile and the backup
	 * steps; the encrypted archive is built from exactly this list.
	 */
	private ArrayList<String> filesToZip;

	/**
	 * Overwritten in getPreferences from the telephony system feature; when false, call log, SMS,
	 * MMS and APN flags are never read from preferences.
	 */
	private boolean hardwareTelephonyEnabled = true;
	/**
	 * Read from runPreferences, not from the user preferences; gates the Wi-Fi and app-data steps,
	 * which need a root shell.
	 */
	private boolean rootAccess = false;

	/**
	 * Category flags filled by getPreferences; each true flag makes performBackup run the matching
	 * backup step.
	 */
	private boolean apns;
	private boolean bookmarks;
	private boolean contacts;
	private boolean callLog;
	private boolean mms;
	private boolean sms;
	private boolean calendar;
	private boolean settings;
	private boolean words;
	private boolean wifi;
	private boolean secure;
	private boolean apps;
	private boolean appsData;
	private boolean appsList;
	private boolean showNotification;

	/**
	 * Epoch milliseconds of the last started run, or -1 when there has been none or the last run
	 * failed and was cleared.
	 */
	private long lastTimeRun;
	private boolean shouldPerformBackup;
	/**
	 * Days between runs; it stays 0 when the interval preference is "-1", and with 0 every start
	 * is due (see shouldPerformBackup).
	 */
	private int interval;
	private boolean uploadToDrive = false;
	private boolean uploadToDropbox = false;
	private boolean uploadToOneDrive = false;
	private boolean uploadToOrange = false;
	private boolean enableWifi = false;
	/**
	 * Wi-Fi state seen before this run turned Wi-Fi on, restored after the uploads.
	 */
	private boolean wifiState = false;
	/**
	 * Starts true so a disabled OneDrive target never marks the backup as needing a sync; set
	 * false when the client is missing or the upload fails.
	 */
	private boolean onedriveResult=true;
	private boolean emailBackup = false;
	private boolean onlyWifi=false;

	/**
	 * Created on the thread that constructs the service; it is only used by Worker.extractMessage
	 * to build a message targeting this handler.
	 */
	final Handler handler = new Handler();

	/**
	 * Set in onStartCommand only when OneDrive upload is enabled, and also handed to the
	 * application object.
	 */
	OneDriveAuthClient mAuthClient;
	CloudClient client;

	/**
	 * Shared by the backup thread and Worker; released in their finally blocks only if it is still
	 * held.
	 */
	PowerManager.WakeLock wakeLock;

	private DriveBackup driveUtils;

	private DropboxManager dropboxUtils;
	OneDriveStorage onedriveUtils;
	private CloudSession orangeUtils;

	@Override
	public void onCreate() {
		super.onCreate();
		// Only logs; all setup happens in onStartCommand, since a start can repeat on the same
		// instance.
		BackupUtils.writeLog("srv onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		BackupUtils.writeLog("srv onStrt");
		// Must be set before the backup thread starts, because startForeground and the Wi-Fi code
		// read ctx.
		this.ctx = this;
	
		BackupUtils.writeLog("bym version: " + BackupUtils.getAppVersion(this));
		try {
			mainPreferences = BackupUtils.getDefaultPreferences(this);
			runPreferences = BackupUtils.getServicePreferences(this);
			// Runs after both preference objects are loaded because it reads from each; a
			// non-numeric interval throws here and is handled by the outer catch.
			getPreferences();
			
			emailBackup = BackupUtils.isPreferenceTrue(mainPreferences, "email_enabled");

			uploadToDrive = BackupUtils.isDriveAutoUpload(runPreferences);
			uploadToDropbox = BackupUtils.isDropboxAutoUpload(runPreferences);
			uploadToOneDrive = BackupUtils.isOneDriveAutoUpload(runPreferences);
			uploadToOrange = BackupUtils.isOrangeAutoUpload(runPreferences);
			
			onlyWifi =BackupUtils.getPreferenceBoolean(runPreferences, "only_wifi", false);
			// Without a Wi-Fi connection, only_wifi turns off every upload, but the local backup
			// still runs.
			if( onlyWifi && !NetworkReceiver.isOnlineWifiOnly(this) ){
				uploadToDrive=false;
				uploadToDropbox=false;
				uploadToOneDrive=false;
				uploadToOrange=false;
			}

			// Drive, Dropbox and orangeUtils clients are made only for enabled targets, and
			// performBackup touches each one only under the same flag; the OneDrive client is made
			// later, in the auth callback.
			if (uploadToDropbox) {
				dropboxUtils = new DropboxManager(this);
			}
			if (uploadToDrive) {
				driveUtils = new DriveBackup(this);
			}
			
			if (uploadToOrange) {
				orangeUtils = new CloudSession();
			}

			// Besides answering, this stamps the last run time when a run is due, so the next
			// start measures its interval from now.
			shouldPerformBackup = shouldPerformBackup();
			if (shouldPerformBackup) {

				// The whole backup runs off the calling thread; this body matches Worker.run.
				new Thread(new Runnable() {
					public void run() {
						try {

							 // A partial wake lock keeps the CPU running while the screen is off;
							 // it is acquired without a timeout and released only in the finally
							 // block.
							 PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
				            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AUTO-BACKUP");
				            wakeLock.acquire(); 

							// The service goes to the foreground with an ongoing notification
							// before any data is read, then waits one second before performBackup.
							startForeground(Constans.SERVICE_ID);
							SystemClock.sleep(1000);

							performBackup();
						} catch (Exception ex) {
							BackupUtils.logMessageWithException("autoBackup", ex);
						} finally {
							// Runs whether performBackup returns or throws: foreground and
							// notification removed, wake lock released, flag cleared and the
							// service stopped.
							stopForeground(true);
							if (wakeLock != null && wakeLock.isHeld()) {
								wakeLock.release();
							}
							BackupUtils.writeLog("bkp fnly");
							isBackupRunning = false;
							stopSelf();
						}

					}
				}).start();

				// Authentication starts after the backup thread is already running and finishes
				// asynchronously; if onAuthComplete has not set onedriveUtils by the time
				// performBackup reaches the OneDrive step, that upload is counted as failed.
				if (uploadToOneDrive) {
					BYMApplication myApplication = (BYMApplication) this.getApplication();
					mAuthClient = new OneDriveAuthClient(myApplication, "YOUR_ONEDRIVE_CLIENT_ID");
					myApplication.setAuthClient(mAuthClient);
					mAuthClient.initialize(Arrays.asList(OneDriveScopes.SCOPES), new AuthListener() {

						@Override
						public void onAuthError(AuthError error, Object userState) {
							BackupUtils.writeLog("onedrive auth failed");
						}

						@Override
						public void onAuthComplete(AuthStatus status, AuthSession session, Object userState) {
							// Only a CONNECTED status builds the client and storage helper; any
							// other status leaves onedriveUtils null.
							if (status == AuthStatus.CONNECTED) {
								BackupUtils.writeLog("onedrive auth succeded");
								client = new CloudClient(session);
								onedriveUtils = new OneDriveStorage(BackupService.this, mAuthClient, client);
							} else {
								BackupUtils.writeLog("onedrive auth failed");
							}

						}

					});
				}

			}

		} catch (Exception ex) {
			// A failure during setup is logged, and START_REDELIVER_INTENT asks the system to
			// redeliver this intent if the process is killed.
			Log.e(getClass().getSimpleName(), ex.getMessage(), ex);
			BackupUtils.logMessageWithException("srvStrt", ex);
			return START_REDELIVER_INTENT;
		} finally {
			// Stops the service here when no run was started; when a run was started, the backup
			// thread's finally block calls stopSelf instead.
			if (!shouldPerformBackup) {
				stopSelf();
			}

		}

		return START_REDELIVER_INTENT;
	}

	/**
	 * Fills the interval and every category flag; it does nothing when mainPreferences is null,
	 * and flags it does not assign keep their earlier values, false on a fresh instance.
	 */
	private void getPreferences() {
		if (mainPreferences != null) {
			String backupsInterval = mainPreferences.getString("backups_interval", "-1");

			// Example: a stored "7" gives interval 7; the default "-1" leaves interval unchanged.
			if (!"-1".equals(backupsInterval)) {
				interval = Integer.parseInt(backupsInterval);
			}

			hardwareTelephonyEnabled = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
			
			rootAccess=  BackupUtils.isPreferenceTrue(runPreferences,"root_access");		
			showNotification = mainPreferences.getBoolean("show_notification",false);
			lastTimeRun = runPreferences.getLong("backups_last_time_run", -1);

			contacts = mainPreferences.getBoolean("perform_contacts", false);

			// Call log, SMS, MMS and APN backups are only read from preferences on devices with
			// telephony hardware.
			if (hardwareTelephonyEnabled) {
				callLog = mainPreferences.getBoolean("perform_calllogs", false);
				sms = mainPreferences.getBoolean("perform_smses", false);
				// MMS has no separate preference: it is backed up whenever SMS is.
				mms = sms;
				
				apns = mainPreferences.getBoolean("perform_apns", false);
			}

			bookmarks = false;
			settings = mainPreferences.getBoolean("perform_settings", false);
			words = mainPreferences.getBoolean("perform_words", false);
			calendar = mainPreferences.getBoolean("perform_calendar", false);
			secure = mainPreferences.getBoolean("perform_secure_settings", false);
			apps = mainPreferences.getBoolean("perform_apps", false);

			appsList = mainPreferences.getBoolean("perform_apps_list", false);
			

			// Wi-Fi networks and app data are only read from preferences when root_access is set,
			// because both steps open a root shell.
			if (rootAccess) {
				wifi = mainPreferences.getBoolean("perform_wifi", false);
				appsData = mainPreferences.getBoolean("perform_apps_data", false);
			}
		}

	}

	/**
	 * Due when at least one category is enabled and either no run is recorded or the interval,
	 * less one hour, has passed; a due result also stamps the run time immediately. Example: last
	 * run Monday 10:00 and interval 7 give a threshold of next Monday 09:00, so a check at 09:30
	 * runs. With interval 0 the threshold is one hour before the last run, so every start runs.
	 */
	private boolean shouldPerformBackup() {
		boolean shouldPerformBackup = false;

		if (contacts == true || callLog == true || sms == true || mms == true || bookmarks == true || settings == true
				|| words == true || calendar == true || apns == true || wifi == true || secure == true || apps == true || appsList == true
						|| appsData == true) {

			BackupUtils.writeLog("chk: " + lastTimeRun);
			// A first run, or one after a failure cleared the stamp, is always due.
			if (lastTimeRun == -1) {
				setLastTimeRun();
				shouldPerformBackup = true;
			} else {
				// due once the interval in days, less one hour, has passed since the last run
				Calendar nextTime = Calendar.getInstance();
				nextTime.setTimeInMillis(lastTimeRun);
				nextTime.add(Calendar.DATE, interval);
				nextTime.add(Calendar.HOUR, -1);
				Date currentTime = new Date();
				BackupUtils.writeLog("last time: " + nextTime.getTime().toString() +"  time: "+ currentTime.toString());
				if (nextTime.getTime().before(currentTime)) {
					setLastTimeRun();
					shouldPerformBackup = true;
				}
			}
		}

		return shouldPerformBackup;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	final void performBackup() {
		isBackupRunning = true;

		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {

			// Lifts StrictMode checks for this thread only, so the disk and network work below is
			// not flagged by the thread policy.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		BackupUtils.writeLog("perform auto backup");
		BackupUtils.writeLog(BackupUtils.getDeviceInfo());
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		// The next alarm is scheduled before any data step, so it happens even when a step later
		// throws.
		BackupUtils.scheduleBackupAlarm(this, mainPreferences, alarmManager, null, null, null);
		BackupUtils.writeLog(
				"auto backup: contacts: " + contacts + " calls: " + callLog
				+ " sms: " + sms + " bookmarks: " + bookmarks + " settings: " + settings
				+ " words: " + words + " apns: " + apns + " calendar: " + calendar + " wifi: " + wifi + " secure: " + secure);

		BackupUtils.writeLog("auto backup: currently running apps");
		for (String appName : AppUtils.getRunningProcessNames(this.ctx)) {
			BackupUtils.writeLog(appName);
		}

		try {
			// filesToZip is built up by writeVersionFile and by each backup step, including
			// any extra files the records add while they are written. The encrypted zip is made
			// from this list.
			filesToZip = new ArrayList<String>();
			// The version file goes into the list first, before any category file.
			BackupUtils.writeVersionFile(this, filesToZip);

			if (contacts == true) {
				backupContacts();
			}
			// Contact groups have no preference of their own and are backed up whenever contacts
			// are.
			if (contacts == true) {
				backupContactGroups();
			}
			if (callLog == true) {
				backupCalls();
			}
			if (sms == true) {
				backupSms();
			}
			if (mms == true) {
				backupMms();
			}
			if (bookmarks == true) {
				backupBookmarks();
			}
			if (settings == true) {
				backupSettings();
			}
			if (words == true) {
				backupUserDictionary();
			}
			if (apns == true) {
				backupApns();
			}
			if (calendar == true) {
				backupCalendar();
			}

			if (wifi == true) {
				backupWifi();
			}
			if (secure == true) {
				backupSecureSettings();
			}
			if (appsList == true) {
				backupAppsList();
			}
			if (apps == true) {
				backupApps();
			}
			if (appsData == true) {
				backupAppsData();
			}

		} catch (Throwable ex) {
			clearLastTimeRun();
			isBackupRunning = false;

			BackupUtils.logMessageWithException("auto backup", ex);
			Log.e("BackupYourMobile", ex.getMessage(), ex);
			throw new RuntimeException(ex);
		}

		String zipFile = "";

		// An empty result means no archive was made; the else branch below reports it as a
		// free-space error.
		zipFile = BackupUtils.zipFilesEncrypted(this, filesToZip);	

		BackupUtils.writeLog("auto backup: " + zipFile);

		if (StringUtils.isNotEmpty(zipFile)) {

			// Older archives are pruned only after a new archive exists.
			BackupUtils.deleteExcessBackups(this);

			String workingDirectory = BackupUtils.getWorkingDirectory(this);

			// NOTE: for Android 5.0+ devices, we now need to copy the file to
			// the SAF
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(workingDirectory)) {
				// check that permissions are still OK
				boolean canWrite = false;
				// SAF permission can be revoked between runs; without write access the archive
				// stays local and the user is notified.
				canWrite = BackupUtils.canWriteInDirectory(workingDirectory, this);

				if (canWrite) {
					SafFileHelper.copyFileToSaf(this, zipFile);
				} else {
					BackupUtils.showNotification(this, R.drawable.icon, this.getResources().getString(R.string.app_name),
							this.getResources().getString(R.string.errorSdCardPermLostLolipop));
				}

			}

			if (uploadToDrive == true || uploadToDropbox == true || uploadToOneDrive == true || uploadToOrange == true) {
				// The sync-attempt counter is reset on each run that has any upload enabled.
				BackupUtils.setPreferenceInt(runPreferences, "backup_sync_attempts", 0);
				//enable Wifi if needed
				enableWifi = BackupUtils.getPreferenceBoolean(mainPreferences,"enable_wifi",false);
				if(enableWifi){
					WifiManager wifi=(WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
					// The prior state is saved so it can be restored after the uploads.
					wifiState= wifi.isWifiEnabled();
					wifi.setWifiEnabled(true);				
					// Waits for a Wi-Fi connection, passing 60/2, that is 30, as the limit; the
					// uploads start afterwards whether or not it connected.
					NetworkReceiver.waitForOnlineWifiOnly(this,60/2);
						
				}
				
			}else{
				// NOTE: for Android 5.0+ devices, we now need to check the
				// upload flags and delete the file if there is no upload
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					// With no cloud upload and a SAF working directory still writable, the archive
					// has been copied to the SAF tree above, so the local zip is deleted.
					boolean hasWorkingDirectory= SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(this));
					if(hasWorkingDirectory && BackupUtils.canWriteInDirectory(workingDirectory, this)){
						File deleteFile=new File(zipFile);
						deleteFile.delete();
					}
				}
			}
			
			

			String backupResult = "BackupYourMobile";
			boolean gdriveDone;
			boolean dropboxDone;
			// Starts true so a disabled orangeUtils target does not count as a failure.
			boolean orangeResult=true;
			
			BackupUtils.writeLog("BackupYourMobilebackup service: "+uploadToDrive+" "+uploadToDropbox+" "+uploadToOneDrive+" "+uploadToOrange);
			try {
				if (uploadToDrive) {

					BackupUtils.writeLog("BackupYourMobilebackup service: upload to gdrive started");
					try{
							// when the working directory uses SAF, a local copy
							// of the backup file is uploaded
							boolean deleteAfterSafCopy;
							
							// When this returns true, a local copy was made for the upload and
							// zipFile is deleted right after the Drive upload.
							deleteAfterSafCopy = SafFileHelper.copyFileFromSafIfMissing(this, zipFile);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(BackupUtils.getWorkingDirectory(this))) {
									// On the SAF path, the local copy of the archive is uploaded.
									gdriveDone = driveUtils.uploadInBackground(SafFileHelper.getLocalFilePath(this,zipFile));
							}else{
								
								 gdriveDone = driveUtils.uploadInBackground(zipFile);	
							}
							if(deleteAfterSafCopy)
								new File(zipFile).delete();
								
							// App and app-data sync run after the archive upload whatever its
							// result.
							driveUtils.syncApps(this);
							driveUtils.syncAppsData(this);
					
					}catch(Exception ex){
						// Any exception in the Drive branch counts as a failed Drive upload; the
						// remaining targets are still tried.
						BackupUtils.logException(ex);
						gdriveDone=false;
					}			
				} else {
					gdriveDone = true;
				}

				if (uploadToDropbox) {

					BackupUtils.writeLog("BackupYourMobilebackup service: upload to dropbox started");
					// Dropbox receives zipFile as a path; its result feeds the sync-needed check
					// below.
					dropboxDone = dropboxUtils.uploadFile(zipFile, this);
					dropboxUtils.syncApps(this);
					dropboxUtils.syncAppsData(this);

				} else {
					dropboxDone = true;
				}
				
				if (uploadToOneDrive) {

					BackupUtils.writeLog("BackupYourMobilebackup service: upload to onedrive started");
					// Null here means OneDrive authentication had not completed or had failed.
					if(onedriveUtils==null){
						onedriveResult=false;
					}else{
						onedriveResult=onedriveUtils.uploadFile(zipFile, false, this);
						onedriveUtils.syncApps(this);
						onedriveUtils.syncAppsData(this);
					}
				}
				
				if (uploadToOrange) {

					BackupUtils.writeLog("BackupYourMobilebackup service: upload to orange started");
					// Null here means no orangeUtils client was created for this run.
					if(orangeUtils==null){
						orangeResult=false;
					}else{
						File file=new File(zipFile);
						orangeResult=orangeUtils.uploadFile(file, null);
						
						orangeUtils.finishUpload(this);
					}
				}
			} catch (OutOfMemoryError e) {
				Log.e("BackupYourMobile", e.getMessage(), e);
				BackupUtils.logMessageWithException("BackupYourMobile", e);
				gdriveDone = false;
				dropboxDone = false;
			}
			// One failed enabled target marks the backup as needing a later sync; disabled targets
			// count as done.
			if(gdriveDone==false || dropboxDone==false || onedriveResult==false || orangeResult==false){
				BackupUtils.setBackupSyncNeeded(runPreferences,true);
			}
			
			// The message is the finished text, the local date and time, then one success or error
			// word per enabled target in a fixed order.
			StringBuilder resultMsg=new StringBuilder();
			
			resultMsg.append(getResources().getString(R.string.backupFinishedNotificationMessage));
			resultMsg.append(" ") ;
			resultMsg.append(new java.util.Date().toLocaleString());

			if(uploadToDrive){
				resultMsg.append(" ") ;
				if(gdriveDone) 
					resultMsg.append(getResources().getString(R.string.backupUploadedToDriveShort));	 
				else
					resultMsg.append(getResources().getString(R.string.backupUploadedToDriveError));				
			}
			
			if(uploadToDropbox){
				resultMsg.append(" ") ;
				if(dropboxDone) 
					resultMsg.append(getResources().getString(R.string.backupUploadedToDropboxShort));	 
				else
					resultMsg.append(getResources().getString(R.string.backupUploadedToDropboxError));				
			}
			
			if(uploadToOneDrive){
				resultMsg.append(" ") ;
				if(onedriveResult) 
					resultMsg.append(getResources().getString(R.string.backupUploadedToOneDriveShort));	 
				else
					resultMsg.append(getResources().getString(R.string.backupUploadedToOneDriveError));				
			}
			
			if(uploadToOrange){
				resultMsg.append(" ") ;
				if(orangeResult) 
					resultMsg.append(getResources().getString(R.string.backupUploadedToOrangeShort));	 
				else
					resultMsg.append(getResources().getString(R.string.backupUploadedToOrangeError));				
			}		
			// Wi-Fi is put back to its saved state only when this run turned it on for uploading.
			if((uploadToDrive==true || uploadToDropbox == true || uploadToOneDrive == true || uploadToOrange == true)  && enableWifi){
				WifiManager wifi=(WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
				wifi.setWifiEnabled(wifiState);			
			}

			
			
			// The notification depends on show_notification, but the result is always written to
			// the log.
			if (showNotification) {
				BackupUtils.showNotification(this, R.drawable.icon, this.getResources().getString(R.string.app_name),resultMsg.toString());
			}
			BackupUtils.writeLog(backupResult +" "+resultMsg.toString());
		} else{
			// The no-archive case always notifies, even when show_notification is off.
			String errorMsg = this.getResources().getString(R.string.errorsFreeSpace);		
			BackupUtils.showNotification(this, R.drawable.icon, this.getResources().getString(R.string.app_name),""+errorMsg);
		}

		// Reached only on normal completion; a data step failure clears the flag in the catch
		// above instead.
		isBackupRunning = false;

	}

	/**
	 * Uses commit, not apply, so the stamp is written synchronously before the backup proceeds.
	 */
	private void setLastTimeRun() {
		SharedPreferences.Editor editor = runPreferences.edit();
		editor.putLong("backups_last_time_run", System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * Writes -1, the value shouldPerformBackup treats as no previous run.
	 */
	private void clearLastTimeRun() {
		SharedPreferences.Editor editor = runPreferences.edit();
		editor.putLong("backups_last_time_run", -1);
		editor.commit();
	}

	/**
	 * The path is added to filesToZip before the file is written, so it is listed for the archive
	 * even if the stream fails to open or there are no contacts. The loop reads the current card,
	 * then advances, getCount times; nameless cards are skipped, and writeTo may add more paths to
	 * filesToZip.
	 */
	private void backupContacts()  {
		BackupUtils.writeLog("auto backup: backupContacts");
		String contactsFilePath = BackupUtils.getContactsFilePath(this, true);

		this.filesToZip.add(contactsFilePath);
		BackupUtils.writeLog(contactsFilePath);

		// Open stream for output vCard
		BufferedOutputStream output = BackupUtils.openFileOutputStream(contactsFilePath);

		if (output != null) {
			ContactSource contacts = ContactSources.forContext(this);
			int contactsAmount =contacts.getCount();

			BackupUtils.writeLog("contactsAmount: " + contactsAmount);

			if (contactsAmount > 0) {
				// Group titles are loaded before the cursor moves, ahead of reading the first
				// card.
				contacts.loadGroupTitles();
				contacts.moveToFirst();

				for (int i = 0; i < contactsAmount; ++i) {
					VCard nextVCard = contacts.getCurrent();
					contacts.moveToNext();


					if (nextVCard != null && !nextVCard.isNameless()) {
						nextVCard.writeTo(output, this.filesToZip);
					}
				}
				contacts.close();

				try {
					output.close();
				} catch (IOException ex) {
					BackupUtils.logException(  ex);
					Log.e(TAG, ex.getMessage(), ex);
				}
			}
		} else {
			BackupUtils.writeLog( "output is null");
		}

		BackupUtils.writeLog("auto backup: backupContacts end");
	}

	/**
	 * Writes every contact group with a non-empty title to its own file; unlike contacts, group
	 * entries add no extra files.
	 */
	private void backupContactGroups()  {
		BackupUtils.writeLog("auto backup: backupContactGroups");
		String contactGroupsFilePath = BackupUtils.getContactGroupsFilePath(this, true);
		this.filesToZip.add(contactGroupsFilePath);

		// Open stream for output
		BufferedOutputStream output = BackupUtils.openFileOutputStream(contactGroupsFilePath);

		if (output != null) {
			ContactSource contactSource = ContactSources.forContext(this);
			int contactGroupsAmount = contactSource.getGroupCount();

			if (contactGroupsAmount > 0) {
				// Groups must be prepared before moving to the first one, and the count comes from
				// getGroupCount rather than getCount.
				contactSource.prepareGroups();
				contactSource.moveToFirstGroup();

				for (int i = 0; i < contactGroupsAmount; ++i) {
					LibraryEntry nextContactGroup = contactSource.getCurrentGroup();
					contactSource.moveToNextGroup();

					if (nextContactGroup != null && !nextContactGroup.isTitleEmpty()) {
						nextContactGroup.write(output);
					}
				}
				contactSource.closeGroups();

				try {
					output.close();
				} catch (IOException ex) {
					Log.e(TAG, ex.getMessage(), ex);
					BackupUtils.writeLog(ex.getMessage());
				}
			}
		}

		BackupUtils.writeLog("auto backup: backupContactGroups end");
	}

	/**
	 * Reads the call log through CallLogProvider, reading the current entry then advancing,
	 * getCount times; empty entries are skipped, and entries may add extra files to filesToZip.
	 */
	private void backupCalls()  {
		BackupUtils.writeLog("auto backup: backupCalls");
		String callLogFilePath = BackupUtils.getCallLogFilePath(this, true);
		this.filesToZip.add(callLogFilePath);

		// Open stream for output
		BufferedOutputStream output = BackupUtils.openFileOutputStream(callLogFilePath);

		if (output != null) {
			CallLogSource callLog = new CallLogProvider(this.getContentResolver(), this);
			int callLogsAmount = callLog.getCount();

			if (callLogsAmount > 0) {
				callLog.loadColumnIndexes();
				callLog.moveToFirst();

				for (int i = 0; i < callLogsAmount; ++i) {
					CallLogEntry nextCallLog = callLog.getCurrent();
					callLog.moveToNext();

					if (!nextCallLog.isEmpty()) {
						nextCallLog.writeTo(output, this.filesToZip);
					}
				}
				callLog.close();

				try {
					output.close();
				} catch (IOException ex) {
					Log.e(TAG, ex.getMessage(), ex);
					BackupUtils.writeLog(ex.getMessage());
				}
			}
		}

		BackupUtils.writeLog("auto backup: backupCalls end");
	}

	/**
	 * Writes every non-empty SMS; unlike MMS, SMS entries add no files to filesToZip.
	 */
	private void backupSms()  {
		BackupUtils.writeLog("auto backup: backupSms");
		String smsFilePath = BackupUtils.getSmsFilePath(this, true);
		this.filesToZip.add(smsFilePath);

		// Open stream for output
		BufferedOutputStream output = BackupUtils.openFileOutputStream(smsFilePath);

		if (output != null) {
			AccountSource messaging = new MessagingDao(this.getContentResolver(), this);
			int messagesAmount = messaging.getSmsCount();

			if (messagesAmount > 0) {
				messaging.loadSmsColumns();
				messaging.moveToFirstSms();

				for (int i = 0; i < messagesAmount; ++i) {
					SmsMessage nextMessage = messaging.getCurrentSms();
					messaging.moveToNextSms();

					if (!nextMessage.isEmpty()) {
						nextMessage.write(output);
					}
				}
				messaging.closeSms();

				try {
					output.close();
				} catch (IOException ex) {
					Log.e(TAG, ex.getMessage(), ex);
					BackupUtils.writeLog(ex.getMessage());
				}
			}
		}

		BackupUtils.writeLog("auto backup: backupSms end");
	}

	/**
	 * Uses its own MessagingDao with the MMS cursor methods; each non-empty record may add its
	 * attachment files to filesToZip.
	 */
	private void backupMms()  {
		BackupUtils.writeLog("auto backup: backupMms");
		String mmsFilePath = BackupUtils.getMmsFilePath(this, true);
		this.filesToZip.add(mmsFilePath);

		// Open stream for output
		BufferedOutputStream output = BackupUtils.openFileOutputStream(mmsFilePath);

		if (output != null) {
			AccountSource messaging = new MessagingDao(this.getContentResolver(), this);
			int messagesAmount = messaging.getMmsCount();

			if (messagesAmount > 0) {
				messaging.loadMmsColumns();
				messaging.moveToFirstMms();

				for (int i = 0; i < messagesAmount; ++i) {
					MmsRecord nextMessage = messaging.getCurrentMms();
					messaging.moveToNextMms();

					if (!nextMessage.isEmpty()) {
						nextMessage.write(output, this.filesToZip);
					}
				}
				messaging.closeMms();

				try {
					output.close();
				} catch (IOException ex) {
					Log.e(TAG, ex.getMessage(), ex);
					BackupUtils.writeLog(ex.getMessage());
				}
			}
		}

		BackupUtils.writeLog("auto backup: backupMms end");
	}

	/**
	 * Column indexes and calendar ids must be loaded before listing ids and counting events.
	 */
	private void backupCalendar()  {
		BackupUtils.writeLog("auto backup: backupCalendar");
		String calendarFilePath = BackupUtils.getCalendarFilePath(this, true);
		this.filesToZip.add(calendarFilePath);

		// Open stream for output vCal
		BufferedOutputStream output = BackupUtils.openFileOutputStream(calendarFilePath);

		if (output != null) {
			MessageSource calendar = new CalendarDao(this.getContentResolver(), this);
			calendar.loadCalendarColumns();
			calendar.loadCalendarIds();

			// NOTE: for now we will process only the first calendar account
			List<String> calendarAccounts = calendar.listCalendarIds();

			// Example: ids [a, b] back up only events of a; an empty or null list leaves the file
			// empty.
			if (calendarAccounts != null && calendarAccounts.size() > 0) {
				String calendarAccount = calendarAccounts.get(0);
				int eventsAmount = calendar.getEventCount(calendarAccount);

				if (eventsAmount > 0) {
					calendar.moveToFirstEvent(calendarAccount);

					for (int i = 0; i < eventsAmount; ++i) {
						BackupRecord nextEvent = calendar.getCurrentEvent();
						calendar.moveToNextEvent();

						if (!nextEvent.isEmptyRecord()) {
							nextEvent.serialize(output);
						}
					}
					calendar.closeCursor();

					try {
						output.close();
					} catch (IOException ex) {
						Log.e(TAG, ex.getMessage(), ex);
						BackupUtils.writeLog(ex.getMessage());
					}
				}
			}
		}

		BackupUtils.writeLog("auto backup: backupCalendar end");
	}

	/**
	 * Same pattern as the other steps, reading through BookmarkProvider; blank items are skipped.
	 */
	private void backupBookmarks()  {
		BackupUtils.writeLog("auto backup: backupBookmarks");
		String bookmarksFilePath = BackupUtils.getBookmarksFilePath(this, true);
		this.filesToZip.add(bookmarksFilePath);

		// Open stream for output
		BufferedOutputStream output = BackupUtils.openFileOutputStream(bookmarksFilePath);

		if (output != null) {
			BookmarkSource bookmarks = new BookmarkProvider(this.getContentResolver(), this);
			int bookmarksAmount = bookmarks.getCount();

			if (bookmarksAmount > 0) {
				bookmarks.closeCursor();
				bookmarks.moveToFirst();

				for (int i = 0; i < bookmarksAmount; ++i) {
					BrowserHistoryItem nextBrowserHistory = bookmarks.getCurrent();
					bookmarks.moveToNext();

					if (!nextBrowserHistory.isBlank()) {
						nextBrowserHistory.writeTo(output, this.filesToZip);
					}
				}
				bookmarks.close();

				try {
					output.close();
				} catch (IOException ex) {
					Log.e(TAG, ex.getMessage(), ex);
					BackupUtils.writeLog(ex.getMessage());
				}
			}
		}

		BackupUtils.writeLog("auto backup: backupBookmarks end");
	}

	/**
	 * Copies each non-empty system setting entry; loadColumns and open must run before the first
	 * read.
	 */
	private void backupSettings()  {
		BackupUtils.writeLog("auto backup: backupSettings");
		String settingsFilePath = BackupUtils.getSettingsFilePath(this, true);
		this.filesToZip.add(settingsFilePath);

		// Open stream for output
		BufferedOutputStream output = BackupUtils.openFileOutputStream(settingsFilePath);

		if (output != null) {
			SystemSettingsGateway systemSettings = new SystemSettingsStore(this.getContentResolver());
			int systemSettingsAmount = systemSettings.count();

			if (systemSettingsAmount > 0) {
				systemSettings.loadColumns();
				systemSettings.open();

				for (int i = 0; i < systemSettingsAmount; ++i) {
					KeyValueEntry nextSystemSettings = systemSettings.read();
					systemSettings.next();

					if (!nextSystemSettings.isEmpty()) {
						nextSystemSettings.writeTo(output, this.filesToZip);
					}
				}
				systemSettings.close();

				try {
					output.close();
				} catch (IOException ex) {
					Log.e(TAG, ex.getMessage(), ex);
					BackupUtils.writeLog(ex.getMessage());
				}
			}
		}

		BackupUtils.writeLog("auto backup: backupSettings end");
	}

	/**
	 * Copies each non-empty user dictionary word through DictionaryStore, reading then advancing
	 * count times.
	 */
	private void backupUserDictionary()  {
		BackupUtils.writeLog("auto backup: backupUserDictionary");
		String userDictionaryFilePath = BackupUtils.getWordsFilePath(this, true);
		this.filesToZip.add(userDictionaryFilePath);

		// Open stream for output
		BufferedOutputStream output = BackupUtils.openFileOutputStream(userDictionaryFilePath);

		if (output != null) {
			DictionaryGateway userDictionary = new DictionaryStore(this.getContentResolver());
			int userDictionaryAmount = userDictionary.count();

			if (userDictionaryAmount > 0) {
				userDictionary.loadColumns();
				userDictionary.open();

				for (int i = 0; i < userDictionaryAmount; ++i) {
					WordFrequencyEntry nextUserDictionary = userDictionary.read();
					userDictionary.next();

					if (!nextUserDictionary.isEmpty()) {
						nextUserDictionary.writeTo(output, this.filesToZip);
					}
				}
				userDictionary.close();

				try {
					output.close();
				} catch (IOException ex) {
					Log.e(TAG, ex.getMessage(), ex);
					BackupUtils.writeLog(ex.getMessage());
				}
			}
		}

		BackupUtils.writeLog("auto backup: backupUserDictionary end");
	}

	/**
	 * Copies each non-blank APN record; openCursor and moveToFirst must precede the first
	 * readRecord.
	 */
	private void backupApns()  {
		BackupUtils.writeLog("auto backup: backupApns");
		String apnsFilePath = BackupUtils.getApnsFilePath(this, true);
		this.filesToZip.add(apnsFilePath);

		// Open stream for output
		BufferedOutputStream output = BackupUtils.openFileOutputStream(apnsFilePath);

		if (output != null) {
			ApnsDataAccess apns = new ApnsDao(this.getContentResolver());
			int apnsAmount = apns.getRecordCount();

			if (apnsAmount > 0) {
				apns.openCursor();
				apns.moveToFirst();

				for (int i = 0; i < apnsAmount; ++i) {
					ExtendedRecord nextApns = apns.readRecord();
					apns.moveToNext();

					if (!nextApns.isBlank()) {
						nextApns.writeTo(output, this.filesToZip);
					}
				}
				apns.closeCursor();

				try {
					output.close();
				} catch (IOException ex) {
					Log.e(TAG, ex.getMessage(), ex);
					BackupUtils.writeLog(ex.getMessage());
				}
			}
		}

		BackupUtils.writeLog("auto backup: backupApns end");
	}

	/**
	 * The Wi-Fi list is read from a temporary copy of the supplicant config made through a root
	 * shell. The pauses space out the root request, the config object, the copy and the count; the
	 * network count is taken from the copy.
	 */
	private void backupWifi()  {
		BackupUtils.writeLog("auto backup: backupWifi");
		String wifiNetworksFilePath = BackupUtils.getWifiFilePath(this, true);
		this.filesToZip.add(wifiNetworksFilePath);

		// Open stream for output wifi
		BufferedOutputStream output = BackupUtils.openFileOutputStream(wifiNetworksFilePath);

		if (output != null) {
			SuShell.requestRootAccess();
			SystemClock.sleep(1000);
			SyncController wifiNetworks = new WifiSupplicantConfig(this);
			SystemClock.sleep(200);
			wifiNetworks.copyConfigToTemp();
			SystemClock.sleep(200);
			int wifiNetworksCount = wifiNetworks.getNetworkCount();

			if (wifiNetworksCount > 0) {
				try {
					List<WifiNetworkConfig> preferredWifiNetworks = wifiNetworks.getNetworks();

					for (WifiNetworkConfig nextNetwork : preferredWifiNetworks) {
						if (nextNetwork != null && !nextNetwork.isEmpty()) {
							nextNetwork.writeTo(output);
						}
					}

					try {
						output.close();
					} catch (IOException ex) {
						Log.e(TAG, ex.getMessage(), ex);
						BackupUtils.writeLog(ex.getMessage());
					}
				} finally {
					// The network list is released even if writing fails, but SuShell.closeRootShell is
					// skipped if an exception escapes this block.
					wifiNetworks.deleteCopies();
				}
			}
			// Reached on both the zero-network and normal paths once the stream opened; with no
			// stream, root is never requested.
			SuShell.closeRootShell();
		}

		BackupUtils.writeLog("auto backup: backupWifi end");
	}

	/**
	 * Copies each non-empty secure setting entry through SecureSettingsStore, the same
	 * read-then-advance loop as system settings.
	 */
	private void backupSecureSettings()  {
		BackupUtils.writeLog("auto backup: backupSecureSettings");
		String secureSettingsFilePath = BackupUtils.getSecureFilePath(this, true);
		this.filesToZip.add(secureSettingsFilePath);

		// Open stream for output
		BufferedOutputStream output = BackupUtils.openFileOutputStream(secureSettingsFilePath);

		if (output != null) {
			RecordSource secure = new SecureSettingsStore(this.getContentResolver());
			int secureAmount = secure.getCount();

			if (secureAmount > 0) {
				secure.loadColumnIndexes();
				secure.moveToFirst();

				for (int i = 0; i < secureAmount; ++i) {
					KeyValueEntry nextSecure = secure.getCurrent();
					secure.moveToNext();

					if (!nextSecure.isEmpty()) {
						nextSecure.writeTo(output, this.filesToZip);
					}
				}

				secure.close();

				try {
					output.close();
				} catch (IOException ex) {
					Log.e(TAG, ex.getMessage(), ex);
					BackupUtils.writeLog(ex.getMessage());
				}
			}
		}

		BackupUtils.writeLog("auto backup: backupSecureSettings end");
	}

	private void backupAppsList()  {
		BackupUtils.writeLog("auto backup: backupAppsList");

		// The list file is written only when there are apps and the stream opened; the path is
		// added to filesToZip in either case.
		String appsFilePath = BackupUtils.getAppsListFilePath(this, true);
		filesToZip.add(appsFilePath);

		BufferedOutputStream appsFileOutputStream = BackupUtils.openFileOutputStream(appsFilePath);
		
		
		AppBackupTarget dao =new AppsDao(this);
		int appsCount = dao.getAppCount();
		if ( appsCount > 0 && appsFileOutputStream!=null) {
			int appsBackedUp = 0;
			List<AttachmentItem> list= dao.getAppList();
			for( AttachmentItem appToBackup: list ) {
				// Each app is handled in its own try, so one failing app is logged and the rest
				// continue.
				try {

					BackupUtils.writeLog("app :"+appToBackup.getName());
					
					if (appToBackup != null && !appToBackup.hasNoName()) {
						appToBackup.writeTo(appsFileOutputStream, filesToZip);
					}
					appsBackedUp++;
				} catch (Exception ex) {
					BackupUtils.writeLog("backupAppsList error: "+appToBackup.getName());
					Log.e("BackupYourMobile", ex.getMessage(), ex); 
					BackupUtils.writeLog(ex.getMessage());
					appsBackedUp++;
				}

			}
		}
		try {
			if (appsFileOutputStream != null) {
				appsFileOutputStream.close();
			}
		} catch (IOException ex) { 
			Log.e("BackupYourMobile", ex.getMessage(), ex); 
			BackupUtils.writeLog(ex.getMessage());
		}

		BackupUtils.writeLog("auto backup: apps list end");
	}

	/**
	 * For each app, backupApp writes the app into the applications directory and returns its path;
	 * only a non-empty path records the entry and copies that file to SAF storage. The copied app
	 * files are not added to filesToZip here, apart from what writeTo adds.
	 */
	private void backupApps()  {
		BackupUtils.writeLog("auto backup: backupApps");

		String appsFilePath = BackupUtils.getAppsFilePath(this, true);
		filesToZip.add(appsFilePath);

		BufferedOutputStream appsFileOutputStream = BackupUtils.openFileOutputStream(appsFilePath);
		
		
		AppBackupTarget dao =new AppsDao(this);
		int appsCount = dao.getAppCount();
		if ( appsCount > 0 && appsFileOutputStream!=null) {
			int appsBackedUp = 0;
			String appFilesPath = BackupUtils.getApplicationsDirectory(this);

			String backupPath = "";
			List<AttachmentItem> list= dao.getAppList();
			for( AttachmentItem appToBackup: list ) {
				try {

					BackupUtils.writeLog("app :"+appToBackup.getName());
					
					// Back up the app
					backupPath = dao.backupApp(appToBackup, appFilesPath);

					if (StringUtils.isNotEmpty(backupPath)) {
						appToBackup.writeTo(appsFileOutputStream, filesToZip);
						SafFileHelper.copyFileToSaf(this,backupPath);
					}
					BackupUtils.writeLog("app copied:"+appToBackup.getName()+" file: "+backupPath);
					appsBackedUp++;
				} catch (Exception ex) {
					// If backupApp itself threw, backupPath still holds the previous app's value,
					// or "" for the first app.
					BackupUtils.writeLog("backupApps error: "+backupPath);
					Log.e("BackupYourMobile", ex.getMessage(), ex); 
					BackupUtils.writeLog(ex.getMessage());
					appsBackedUp++;
				}

			}
		}
		try {
			if (appsFileOutputStream != null) {
				appsFileOutputStream.close();
			}
		} catch (IOException ex) { 
			Log.e("BackupYourMobile", ex.getMessage(), ex); 
			BackupUtils.writeLog(ex.getMessage());
		}

		BackupUtils.writeLog("auto backup: apps end");
	}



	/**
	 * Same per-app loop as backupApps, but using backupAppData and the data directory; a root
	 * shell is requested before the app count and closed at the end, even when the stream did not
	 * open.
	 */
	private void backupAppsData()  {
		BackupUtils.writeLog("auto backup: backupAppsData");

		String appsDataFilePath = BackupUtils.getAppsDataFilePath(this, true);
		this.filesToZip.add(appsDataFilePath);

		BufferedOutputStream appsDataFileOutputStream = BackupUtils.openFileOutputStream(appsDataFilePath);
		SuShell.requestRootAccess();
		SystemClock.sleep(1000);
		AppBackupTarget dao =new AppsDao(this);
		int appsCount = dao.getAppCount();
		if ( appsCount > 0 && appsDataFileOutputStream!=null) {
			int appsBackedUp = 0;
			String appDataFilesPath = BackupUtils.getApplicationsDataDirectory(this);

			String backupPath = "";
			List<AttachmentItem> list= dao.getAppList();
			for( AttachmentItem appToBackup: list ) {
				try {

					BackupUtils.writeLog("app :"+appToBackup.getName());
					
					// Back up the app data
					backupPath = dao.backupAppData(appToBackup, appDataFilesPath);

					if (StringUtils.isNotEmpty(backupPath)) {
						appToBackup.writeTo(appsDataFileOutputStream, filesToZip);
						SafFileHelper.copyFileToSaf(this,backupPath);
					}
					BackupUtils.writeLog("app copied:"+appToBackup.getName());
					appsBackedUp++;
				} catch (Exception ex) {
					Log.e("BackupYourMobile", ex.getMessage(), ex); 
					BackupUtils.writeLog(ex.getMessage());
					appsBackedUp++;
				}


			}
		}
		try {
			if (appsDataFileOutputStream != null) {
				appsDataFileOutputStream.close();
			}
		} catch (IOException ex) { 
			Log.e("BackupYourMobile", ex.getMessage(), ex); 
			BackupUtils.writeLog(ex.getMessage());
		}
		SuShell.closeRootShell();
		BackupUtils.writeLog("auto backup: appsData end");
	}

	@Override
	public void onDestroy() {
		// Only logs; the wake lock and foreground state are released by the backup thread, not
		// here.
		BackupUtils.writeLog("BackupService onDestroy start isBackupRunning: " + isBackupRunning);

		super.onDestroy();
		BackupUtils.writeLog("BackupService onDestroy end");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

	/**
	 * Builds the ongoing notification from ctx, so ctx must be set first; it then hands the
	 * notification to the platform startForeground.
	 */
	public void startForeground(int notificationId) {
		BackupUtils.writeLog("Starting foreground...");

		Notification notification = BackupUtils.buildOngoingNotification(ctx, R.drawable.icon, ctx.getString(R.string.preferencesBackupTitle), null);
		startForeground(notificationId, notification);

		BackupUtils.writeLog("Starting foreground... done");
	}

	// Backup runnable that can be wrapped in a handler message
	private class Worker implements Runnable {

		private Worker() {
		}

		/**
		 * Same steps as the thread body in onStartCommand: wake lock, foreground, backup, then the
		 * same cleanup in finally.
		 */
		@Override
		public void run() {
			try {
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AUTO-BACKUP");
				wakeLock.acquire();

				startForeground(Constans.SERVICE_ID);
				SystemClock.sleep(1000);

				performBackup();
			} catch (Exception ex) {
				BackupUtils.logMessageWithException("autoBackup", ex);
			} finally {
				stopForeground(true);
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
				BackupUtils.writeLog("bkp fnly");
				isBackupRunning = false;
				stopSelf();
			}
		}

		/**
		 * Message.obtain with a Runnable makes a message whose callback is this Worker, so sending
		 * it runs run() on the handler's thread; what is tagged with the service id.
		 */
		private Message extractMessage() {
			Message message = Message.obtain(handler, this);
			message.what = Constans.SERVICE_ID;
			return message;
		}
	}

}
