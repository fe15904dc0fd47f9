/*
 * Runs one backup or restore of the data types chosen in the launching intent's extras, with
 * progress dialogs and a text summary. onCreate reads the extras and preferences and calls
 * backup() or restore(), which check free space before runBackup() or runRestore() go through the
 * types in a fixed order. For each type a source, a main-thread Handler and a file stream are
 * made, and a worker is queued on MainActivity.runner. A backup ends in zipFiles(), which writes
 * the summary, archives filesToZip on its own thread and starts the chosen uploads; a restore ends
 * in restoreSummary(). The application-wide stop flag, set by the cancel buttons, halts a run.
 */
package com.obratix.full.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.obratix.full.R;
import com.obratix.full.cloud.drive.DriveBackup;
import com.obratix.full.cloud.dropbox.DropboxManager;
import com.obratix.full.cloud.onedrive.OneDriveScopes;
import com.obratix.full.cloud.onedrive.OneDriveStorage;
import com.obratix.full.cloud.orange.CloudSession;
import com.obratix.full.receiver.NetworkReceiver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

import unnamed.ApnsDataAccess;
import unnamed.ApnsDao;
import unnamed.AppBackupTarget;
import unnamed.AppsDao;
import unnamed.BookmarkSource;
import unnamed.BookmarkProvider;
import unnamed.MessageSource;
import unnamed.CalendarDao;
import unnamed.CallLogSource;
import unnamed.CallLogProvider;
import unnamed.ContactSource;
import unnamed.ContactSources;
import unnamed.AccountSource;
import unnamed.MessagingDao;
import unnamed.RecordSource;
import unnamed.SecureSettingsStore;
import unnamed.SystemSettingsGateway;
import unnamed.SystemSettingsStore;
import unnamed.DictionaryGateway;
import unnamed.DictionaryStore;
import unnamed.SyncController;
import unnamed.WifiSupplicantConfig;
import unnamed.ApnsPrefRunnable;
import unnamed.ApnsRunnable;
import unnamed.AppDataRunnable;
import unnamed.AppsListRunnable;
import unnamed.AppsRunnable;
import unnamed.BookmarksRun;
import unnamed.CalendarRun;
import unnamed.CalendarsRun;
import unnamed.CallsRun;
import unnamed.ContactGroupsRun;
import unnamed.ContactsRunTask;
import unnamed.MmsRunTask;
import unnamed.GenericRunTask;
import unnamed.SettingsRunTask;
import unnamed.SmsRunTask;
import unnamed.UserDictionaryTask;
import unnamed.ContactsTask;
import unnamed.AppUtils;
import unnamed.SafFileHelper;
import unnamed.BackupUtils;
import unnamed.OneDriveAuthClient;
import unnamed.CloudClient;

/**
 * Keeps all state of a run in fields: type flags, sources, workers, Handlers, dialogs and
 * counters. Package-visible fields and the final methods runBackup, runRestore, zipFiles and
 * restoreSummary can be reached by other classes of this package, such as the listener and Handler
 * classes that are constructed here with this activity.
 */
public class FileResultsView extends Activity {
	
    
	/**
	 * Log tag for the stream-open failures of the restore methods; zipFiles and onDestroy log
	 * under "BackupYourMobile" instead.
	 */
	private final String TAG = "BackupYourMobile-FileResults";
	/**
	 * Set in onCreate from the orientation the instance was created in, before the orientation is
	 * locked to portrait. backup(), restore(), runBackup() and runRestore() all return at once
	 * while it is false, so no run starts from an instance created in landscape.
	 */
	private boolean orientationOk;
	
	//Dialogs
	ProgressDialog backupContactsDialog;
	/**
	 * Each dialog field stays null until showDialog is first called with its id and onCreateDialog
	 * builds it; handleProgressMessage checks for null before it asks whether one is showing.
	 */
	ProgressDialog restoreContactsDialog;
	ProgressDialog backupCallsDialog;
	ProgressDialog restoreCallsDialog;
	ProgressDialog backupSmsDialog;
	ProgressDialog restoreSmsDialog;
	ProgressDialog backupMmsDialog;
	ProgressDialog restoreMmsDialog;
	ProgressDialog backupCalendarsEventsDialog;
	ProgressDialog restoreCalendarsEventsDialog;
	ProgressDialog backupContactGroupsDialog;
	ProgressDialog restoreContactGroupsDialog;
	ProgressDialog zipFilesDialog;
	ProgressDialog uploadToDriveDialog;
	ProgressDialog uploadToDropboxDialog;
	ProgressDialog backupBookmarksDialog;
	ProgressDialog restoreBookmarksDialog;
	ProgressDialog backupSettingsDialog;
	ProgressDialog restoreSettingsDialog;
	ProgressDialog backupApnsDialog;
	ProgressDialog restoreApnsDialog;
	ProgressDialog backupUserDictionaryDialog;
	ProgressDialog restoreUserDictionaryDialog;
	ProgressDialog backupCalendarsDialog;
	ProgressDialog restoreCalendarsDialog;
	ProgressDialog backupApnsPreferredDialog;
	ProgressDialog restoreApnsPreferredDialog;
	ProgressDialog backupWifiDialog;
	ProgressDialog restoreWifiDialog;
	ProgressDialog backupSecureSettingsDialog;
	ProgressDialog restoreSecureSettingsDialog;
	ProgressDialog backupAppsDialog;
	ProgressDialog restoreAppsDialog;
	ProgressDialog backupAppsDataDialog;
	ProgressDialog restoreAppsDataDialog;
	ProgressDialog uploadToOneDriveDialog;
	ProgressDialog uploadToOrangeCloudDialog;
	ProgressDialog backupAppsListDialog;
	private ProgressDialog restoreAppsListDialog;
	
	/**
	 * Dialog ids for showDialog, dismissDialog, onCreateDialog and onPrepareDialog. The 39 values,
	 * 0 to 38, must stay distinct, because the switch in each of those methods picks the dialog by
	 * this number alone.
	 */
	static final int BACKUP_CONTACTS_DIALOG = 0;
	static final int RESTORE_CONTACTS_DIALOG = 1;
	static final int BACKUP_CALLS_DIALOG = 2;
	static final int RESTORE_CALLS_DIALOG = 3;
	static final int BACKUP_SMS_DIALOG = 4;
	static final int RESTORE_SMS_DIALOG = 5;
	static final int BACKUP_MMS_DIALOG = 6;
	static final int RESTORE_MMS_DIALOG = 7;
	static final int BACKUP_CALENDARS_EVENTS_DIALOG = 8;
	static final int RESTORE_CALENDARS_EVENTS_DIALOG = 9;
	static final int BACKUP_CONTACT_GROUPS_DIALOG = 10;
	static final int RESTORE_CONTACT_GROUPS_DIALOG = 11;
	/**
	 * The archive and upload ids are private, so only this class uses them, through
	 * handleProgressMessage and the two dialog callbacks.
	 */
	private static final int ZIP_FILES_DIALOG = 12;
	private static final int UPLOAD_TO_DRIVE_DIALOG = 13;
	private static final int UPLOAD_TO_DROPBOX_DIALOG = 14;
	static final int BACKUP_BOOKMARKS_DIALOG = 15;
	static final int RESTORE_BOOKMARKS_DIALOG = 16;
	static final int BACKUP_SETTINGS_DIALOG = 17;
	static final int RESTORE_SETTINGS_DIALOG = 18;
	static final int BACKUP_APNS_DIALOG = 19;
	static final int RESTORE_APNS_DIALOG = 20;
	static final int BACKUP_USER_DICTIONARY_DIALOG = 21;
	static final int RESTORE_USER_DICTIONARY_DIALOG = 22;
	static final int BACKUP_CALENDARS_DIALOG = 23;
	static final int RESTORE_CALENDARS_DIALOG = 24;
	static final int BACKUP_APNS_PREFERRED_DIALOG = 25;
	static final int RESTORE_APNS_PREFERRED_DIALOG = 26;
	static final int BACKUP_WIFI_DIALOG = 27;
	static final int RESTORE_WIFI_DIALOG = 28;
	static final int BACKUP_SECURE_SETTINGS_DIALOG = 29;
	static final int RESTORE_SECURE_SETTINGS_DIALOG = 30;
	static final int BACKUP_APPS_DIALOG = 31;
	static final int RESTORE_APPS_DIALOG = 32;
	static final int BACKUP_APPS_DATA_DIALOG = 33;
	static final int RESTORE_APPS_DATA_DIALOG = 34;
	private static final int UPLOAD_TO_ONEDRIVE_DIALOG = 35;
	private static final int UPLOAD_TO_ORANGE_CLOUD_DIALOG = 36;
	static final int BACKUP_APPS_LIST_DIALOG = 37;
	private static final int RESTORE_APPS_LIST_DIALOG = 38;
	
	//Runnables
	private ContactsRunTask contactsRunnable;
	/**
	 * Each field holds the worker last queued for its type and is overwritten on every backup or
	 * restore of that type; the queue receives the same object when it is built.
	 */
	private CallsRun callsRunnable;
	private SmsRunTask smsRunnable;
	private MmsRunTask mmsRunnable;
	private CalendarRun calendarEventsRunnable;
	private CalendarsRun calendarsRunnable;
	private ContactGroupsRun contactGroupsRunnable;
	private BookmarksRun bookmarksRunnable;
	private SettingsRunTask settingsRunnable;
	private ApnsRunnable apnsRunnable;
	private ApnsPrefRunnable apnsPreferredRunnable;
	private UserDictionaryTask userDictionaryRunnable;
	private ContactsTask wifiRunnable;
	private GenericRunTask secureSettingsRunnable;
	private AppsRunnable appsRunnable;
	private AppDataRunnable appsDataRunnable;
	private AppsListRunnable appsListRunnable;
	//Handlers
	private Handler backupContactsHandler;
	/**
	 * Each Handler is created on the main thread by its type method just before the worker is
	 * queued, and is handed to that worker.
	 */
	private Handler restoreContactsHandler;
	private Handler backupCallsHandler;
	private Handler restoreCallsHandler;
	private Handler backupSmsHandler;
	private Handler restoreSmsHandler;
	private Handler backupMmsHandler;
	private Handler restoreMmsHandler;
	private Handler backupCalendarsEventsHandler;
	private Handler backupContactGroupsHandler;
	private Handler restoreContactGroupsHandler;
	/**
	 * zipFilesHandler and the upload Handlers are anonymous Handlers made in zipFiles() and the
	 * upload methods; each call makes a new one and replaces the field.
	 */
	Handler zipFilesHandler;
	Handler uploadToDriveHandler;
	Handler uploadToDropboxHandler;
	private Handler backupBookmarksHandler;
	private Handler restoreBookmarksHandler;
	private Handler backupSettingsHandler;
	private Handler restoreSettingsHandler;
	private Handler backupApnsHandler;
	private Handler backupApnsPreferredHandler;
	private Handler restoreApnsHandler;
	private Handler restoreApnsPreferredHandler;
	private Handler backupUserDictionaryHandler;
	private Handler restoreUserDictionaryHandler;
	private Handler backupCalendarsHandler;
	private Handler restoreCalendarsHandler;
	private Handler backupWifiHandler;
	private Handler restoreWifiHandler;
	private Handler backupSecureSettingsHandler;
	private Handler restoreSecureSettingsHandler;
	private Handler backupAppsHandler;
	private Handler restoreAppsHandler;
	private Handler backupAppsDataHandler;
	private Handler restoreAppsDataHandler;
	Handler restoreCalendarsEventsHandler;
	Handler uploadToOneDriveHandler;
	Handler uploadToOrangeCloudHandler;
	private Handler backupAppsListHandler;
	private Handler restoreAppsListHandler;
	
	//Sources
	private ContactSource contactsDAO;
	/**
	 * Data sources. Most type methods build a new one on every call; restore methods pass the
	 * overwrite preference, backup methods do not, except CalendarDao, which gets it in both
	 * directions. wifiDAO is made once and kept, while contactsDAO, calendarDAO and appsDAO are
	 * reused where noted below.
	 */
	private CallLogSource callsDAO;
	private AccountSource messagingDAO;
	private BookmarkSource bookmarksDAO;
	private SystemSettingsGateway settingsDAO;
	private ApnsDataAccess apnsDAO;
	private DictionaryGateway userDictionaryDAO;
	MessageSource calendarDAO;
	private SyncController wifiDAO;
	private RecordSource secureSettingsDAO;
	private AppBackupTarget appsDAO;
	
	//Input streams
	private BufferedInputStream input;
	/**
	 * Shared by every restore method: each opens its own file into these before handing input to
	 * its worker, so after runRestore they refer to the last file that was opened.
	 */
	private FileInputStream fileInput;
	private File inputFile;
	
	/**
	 * Direction flag passed to every worker, true when writing a backup file and false when
	 * reading one back; onCreate takes it from the "backup" extra.
	 */
	private boolean backup = true;
	/**
	 * Summary text view. It is only changed on the main thread, which is why the archive thread
	 * posts back to zipFilesHandler before appending to it.
	 */
	TextView resultsText;
	/**
	 * Paths of the files that go into the archive, in the order runBackup reached them, with
	 * writeVersionFile getting the list before any type step. A type's path is added before its
	 * output stream is opened, so it stays listed even when opening failed.
	 */
	ArrayList<String> filesToZip;
	/**
	 * Upload helpers, created on first use and reused for later uploads from this activity.
	 */
	DriveBackup driveUtils;
	DropboxManager dropboxUtils;
	//Preferences
	SharedPreferences sharedPreferences;
	/**
	 * sharedPreferences holds the options read in onCreate, runBackup and runRestore:
	 * auto-uploads, overwrite, only_wifi, screen_on and the app directory.
	 */
	SharedPreferences mainPreferences;
	
	/**
	 * Type selection. All default to true, but onCreate replaces them from the extras whenever
	 * extras exist, and three are copied instead of read: contactGroups follows contacts, mms
	 * follows sms and calendars follows calendar. With no extras no run starts, so the defaults
	 * never choose work.
	 */
	private boolean contacts = true;
	boolean contactGroups = true;
    boolean callLog = true;
    boolean sms = true;
    boolean mms = true;
    boolean bookmarks = true;
    boolean settings = true;
    boolean apns = true;
    boolean words = true;
    boolean calendar = true;
    private boolean calendars = true;
    boolean wifi = true;
    boolean secureSettings = true;
    boolean appsList = true;
    boolean apps = true;
    boolean appsData = true;
    /**
     * Upload choices, read from preferences in onCreate and all cleared when only_wifi is set and
     * the device is not online over Wi-Fi. Worked example: Drive and Dropbox auto-upload on,
     * only_wifi on and a mobile connection make both false, so zipFiles() only builds the archive.
     */
    boolean uploadToDrive = false;
    boolean uploadToDropbox = false;
    boolean uploadToOneDrive = false;
    boolean uploadToOrangeCloud = false;
    boolean wifiState = false;
    boolean enableWifi = false;
    
    /**
     * Passed to every restore source and read from preferences once, in onCreate.
     */
    private boolean overwrite = false;
    private boolean onlyWifi = false;
    
    /**
     * Created and acquired by runBackup or runRestore, and released by restoreSummary, zipFiles or
     * onDestroy, whichever reaches it first; each release checks isHeld, so a later one does
     * nothing.
     */
    PowerManager.WakeLock wakeLock;
    
    /**
     * Item counts per type that zipFiles() prints next to each matching file name.
     */
    int contactsCounter = 0;
	int contactGroupsCounter = 0;
	int callsCounter = 0;
	int smsCounter = 0;
	int mmsCounter = 0;
	int bookmarksCounter = 0;
	int settingsCounter = 0;
	int wordsCounter = 0;
	int calendarsCounter = 0;
	int eventsCounter = 0;
	int apnsCounter = 0;
	int apnsPreferredCounter = 0;
	int wifiCounter = 0;
	int secureSettingsCounter = 0;
	int appsListCounter = 0;
	int appsCounter = 0;
	int appsDataCounter = 0;
	/**
	 * Result of the last CloudSession upload, written by the thread that uploadBackupToOrangeCloud
	 * starts.
	 */
	boolean orangeBackupUploadResult = false;
    CloudClient client;
    /**
     * mAuthClient is made in runBackup and also stored on the application; onedriveUtils is set
     * only once sign-in completes, and orangeUtils is made by runBackup or by the first call of
     * uploadBackupToOrangeCloud.
     */
    OneDriveAuthClient mAuthClient;
    OneDriveStorage onedriveUtils;
    CloudSession orangeUtils;
	
    /**
     * Reads the options of the run and starts it. The order matters: the type flags come from the
     * extras, the upload flags from preferences are then cut down by the network check, and only
     * after that are backup() or restore() called, since both read these fields.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.results);
        // Compared before the lock on the next line, so it records the orientation the instance
        // was created in, not the one requested.
        orientationOk = Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        resultsText = this.findViewById(R.id.resultsText);

        // getBoolean returns false for a missing key, so an intent that carries extras but lacks a
        // type key leaves that type off.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
        	backup = bundle.getBoolean("backup");
        	contacts = bundle.getBoolean("contacts");
        	contactGroups = contacts;
            callLog = bundle.getBoolean("callLog");
            sms = bundle.getBoolean("sms");
            mms = sms;
            bookmarks = bundle.getBoolean("bookmarks");
            settings = bundle.getBoolean("settings");
            apns = bundle.getBoolean("apns");
            words = bundle.getBoolean("words");
            calendar = bundle.getBoolean("calendar");
            calendars = calendar;
            wifi = bundle.getBoolean("wifi");
            secureSettings = bundle.getBoolean("secure");
            appsList = bundle.getBoolean("apps_list_backup");
            apps = bundle.getBoolean("apps");
            appsData = bundle.getBoolean("apps_data");
            // Data of apps is only handled on a rooted device; here it is turned off for both
            // directions, and runRestore checks root again before restoring apps and their data.
            if (!BYMApplication.getMyContext().isRooted()) {
            	appsData = false;
            }
        }
        sharedPreferences = BackupUtils.getActivityPreferences(this);
        mainPreferences = BackupUtils.getDefaultPreferences(this);
    	// Each auto-upload preference is read once here, so changing it during a run has no effect
    	// on this activity.
    	uploadToDrive = BackupUtils.isDriveAutoUpload(sharedPreferences);
    	uploadToDropbox = BackupUtils.isDropboxAutoUpload(sharedPreferences);
    	uploadToOneDrive = BackupUtils.isOneDriveAutoUpload(sharedPreferences);
    	uploadToOrangeCloud = BackupUtils.isOrangeAutoUpload(sharedPreferences);
    	overwrite = BackupUtils.isRestoreOverwrite(sharedPreferences);
    	onlyWifi = BackupUtils.getPreferenceBoolean(sharedPreferences, "only_wifi", false);
    	// Worked example: only_wifi true and isOnlineWifiOnly false clear all four upload flags;
    	// with only_wifi false the flags stay as read, whatever the network.
    	if (onlyWifi && !NetworkReceiver.isOnlineWifiOnly(this)) {
    		uploadToDrive = false;
        	uploadToDropbox = false;
        	uploadToOneDrive = false;
        	uploadToOrangeCloud = false;
    	}
    	// On Lollipop and later, when the app directory preference is a storage tree URI, the
    	// local directory from getExternalBackupPath is created if it is missing; a plain path in
    	// the preference leaves it alone.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    		String uriString = BackupUtils.getAppDirectory(sharedPreferences);
        	if (SafFileHelper.isExternalStorageTreeUri(uriString)) {
        		File externalDir = new File(SafFileHelper.getExternalBackupPath());
        		if (!externalDir.exists()) {
        			externalDir.mkdirs();
        		}
        	}
    	}
    	// A run starts only while the "backup" extra is present; zipFiles() and restoreSummary()
    	// remove it when a run ends.
    	if (bundle != null && bundle.containsKey("backup")) {
	    	if (backup) {
	    		backup();
	    	} else {
	    		restore();
	    	}
    	}
    }
    
    /**
     * Clears the stop flag, then checks free space. Below Constans.LOW_SPACE_SIZE_WARNING bytes
     * the user chooses in a dialog whose two listeners get this activity; otherwise runBackup()
     * starts at once. The dialog returns immediately, so in that case any run starts from a button
     * callback.
     */
    private void backup() {
    	if (!orientationOk) {
    		return;
    	}
    	// Cleared before anything else, so a stop left set by an earlier cancel does not make
    	// runBackup skip every type.
    	BYMApplication.getMyContext().setStop(false);
    	if (BackupUtils.getAvailableStorageBytes(this) < Constans.LOW_SPACE_SIZE_WARNING) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(getResources().getString(R.string.warning));
    		builder.setMessage(getResources().getString(R.string.warnFreeSpace));
    		builder.setPositiveButton(getResources().getString(R.string.continueAnyway), new LowSpaceContinueBackupListener(this));
            
    		builder.setNegativeButton(getResources().getString(R.string.cancel), new LowSpaceCancelBackupListener(this));
    		builder.create().show();
		} else {
			runBackup();
		}
    }
    
    /**
     * Prepares the cloud clients and the wake lock, resets the text and error state, then queues
     * one worker per chosen type while the stop flag stays clear. It returns as soon as everything
     * is queued; the archive and uploads come later through the Handlers and zipFiles(). Being
     * package-visible and final, it can be called from other classes of this package.
     */
    final void runBackup() { 
    	if (!orientationOk) {
    		return;
    	}
    	BackupUtils.writeLog("runBackup");
			
    	// OneDrive sign-in is asynchronous. onedriveUtils is only set in OneDriveUploadAuthListener.onAuthComplete, and
    	// uploadBackupToOneDrive() does nothing while it is still null. If sign-in fails or has
    	// not finished in time, that upload is skipped.
    	if (uploadToOneDrive) {
    		BYMApplication app = ((BYMApplication) getApplication());
            mAuthClient = new OneDriveAuthClient(app, "YOUR_ONEDRIVE_CLIENT_ID");
            app.setAuthClient(mAuthClient);
            // initialize gets the scope list and a listener holding this activity, and sign-in
            // proceeds on its own, alongside the backup workers.
            mAuthClient.initialize(Arrays.asList(OneDriveScopes.SCOPES), new OneDriveUploadAuthListener(this));
    	}
    	// The session is made only once per activity; uploadBackupToOrangeCloud checks orangeUtils
    	// again and creates it if this step did not run.
    	if (uploadToOrangeCloud) {
    		if (orangeUtils == null) {
				orangeUtils = new CloudSession();
	    		CloudSession.init(this);
	    	}
    	}
    	
		// The screen_on preference picks a bright wake lock plus the keep-screen-on window flag,
		// otherwise a dim lock. A new lock is made only when none is held, and acquire is only
		// called on an unheld lock: wake locks count acquisitions by default, so acquiring twice
		// would need two releases, while each end step releases once.
		boolean screenOn = BackupUtils.isPreferenceTrue(sharedPreferences, "screen_on");
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		if (screenOn) {
			if (wakeLock == null || !wakeLock.isHeld()) {
				wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK), "BACKUP");
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} else {
			if (wakeLock == null || !wakeLock.isHeld()) {
				wakeLock = pm.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK), "BACKUP");
			}
		}
		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
		
		// Reset before queuing so the summary and the error text describe only this run.
		resultsText.setText("");
		BYMApplication.getMyContext().setErrors("");
		BYMApplication.getMyContext().setStorageError(false);

		// A fresh list for each run; writeVersionFile gets it before any type path is added.
		filesToZip =  new ArrayList<String>(); 
		BackupUtils.writeVersionFile(this, filesToZip);

		// Each type is queued only if selected and the shared stop flag is still clear. This order
		// sets the order of paths in filesToZip, and so of the summary lines, and the order in
		// which workers reach the queue.
		if (contacts && !BYMApplication.getMyContext().isStop()) {
			backupContacts();
		}
    	if (contactGroups && !BYMApplication.getMyContext().isStop()) {
			backupContactGroups();
		}
    	if (callLog && !BYMApplication.getMyContext().isStop()) {
			backupCalls();
		}
    	if (sms && !BYMApplication.getMyContext().isStop()) {
			backupSms();
		}
    	if (mms && !BYMApplication.getMyContext().isStop()) {
			backupMms();
		}
    	if (bookmarks && !BYMApplication.getMyContext().isStop()) {
			backupBookmarks();
		}
    	if (settings && !BYMApplication.getMyContext().isStop()) {
			backupSettings();
		}
    	if (apns && !BYMApplication.getMyContext().isStop()) {
			backupApns();
		}
    	if (words && !BYMApplication.getMyContext().isStop()) {
    		backupUserDictionary();
		}
        // One flag covers both calendar files: calendars are queued before events, and the stop
        // flag is not checked between the two.
        if (calendar && !BYMApplication.getMyContext().isStop()) {
        	backupCalendars();
			backupCalendarEvents();
		}
        
    	if (wifi && !BYMApplication.getMyContext().isStop()) {
			backupWifi();
		}   
    	if (secureSettings && !BYMApplication.getMyContext().isStop()) {
			backupSecureSettings();
		}
    	if (appsList && !BYMApplication.getMyContext().isStop()) {
    		backupAppsList();
    	}
        if (apps && !BYMApplication.getMyContext().isStop()) {
			backupApps();
		}
        // onCreate already set appsData to false on an unrooted device, so this step only runs
        // with root.
        if (appsData && !BYMApplication.getMyContext().isStop()) {
			backupAppsData();
		}
		// The workers run in the background and have only been submitted at this point. The archive
		// is made by the Handler of the last selected type once its worker ends; after 500 ms only
		// a storage error or a cancel is reported.
		new Handler().postDelayed(new BackupEndAlertsRunnable(this), 500);
    }
    
    /**
     * Same free-space guard as backup(), but the text view is cleared first and the continue
     * button calls runRestore() directly.
     */
    private void restore() {
    	if (!orientationOk) {
    		return;
    	}
    	resultsText.setText("");
		BYMApplication.getMyContext().setStop(false);
    	if (BackupUtils.getAvailableStorageBytes(this) < Constans.LOW_SPACE_SIZE_WARNING) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(getResources().getString(R.string.warning));
    		builder.setMessage(getResources().getString(R.string.warnFreeSpace));
    		// Declared inline, unlike the backup path's listener class: pressing continue calls
    		// runRestore() on this activity.
    		builder.setPositiveButton(getResources().getString(R.string.continueAnyway),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	runRestore();
                    }
                }
            );
            
    		builder.setNegativeButton(getResources().getString(R.string.cancel), new LowSpaceCancelRestoreListener(this));
    		builder.create().show();
    	} else {
    		runRestore();
    	}
    }

	/**
	 * Acquires the wake lock, clears the error state and queues one restore worker for each chosen
	 * type whose file opens. Unlike runBackup it does not check the stop flag between types, and
	 * apps and app data are restored only on a rooted device.
	 */
	final void runRestore() {
    	if (!orientationOk) {
    		return;
    	}
		resultsText.setText("");
		
		// Same wake lock rules as runBackup, under the tag RESTORE.
		boolean screenOn = BackupUtils.isPreferenceTrue(sharedPreferences, "screen_on");
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		if (screenOn) {
			if (wakeLock == null || !wakeLock.isHeld()) {
				wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK), "RESTORE");
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} else {
			if (wakeLock == null || !wakeLock.isHeld()) {
				wakeLock = pm.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK), "RESTORE");
			}
		}
		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
		
		// Cleared so restoreSummary, which prints getErrors(), shows nothing left over from an
		// earlier run.
		BYMApplication.getMyContext().setErrors("");
		BYMApplication.getMyContext().setStorageError(false);
		
		// Groups are restored before contacts. restoreContactGroups() creates the contactsDAO that
		// restoreContacts() then reuses.
		if (contactGroups) {
			restoreContactGroups();
		}
		if (contacts) {
			restoreContacts();
		}

		// A type whose file is missing or unreadable is skipped by its own method, which logs the
		// failure and makes no Handler for it.
		if (callLog) {
			restoreCalls();
		}
		
		if (sms) {
			restoreSms();
		}
		
		if (mms) {
			restoreMms();
		}
		
    	if (bookmarks) {
			restoreBookmarks();
		}
    	if (settings) {
			restoreSettings();
		}
    	if (apns) {
			restoreApns();
		}
		if (words) {
			restoreUserDictionary();
		}
        // Calendars are restored before events. restoreCalendarEvents() reuses the calendarDAO
        // created here, and its Handler finds no calendar to restore into while calendarsCounter,
        // the number of calendars read, is below 1.
        if (calendar) {
        	restoreCalendars();
		}
        if (calendar) {
        	restoreCalendarEvents();
		}
    	if (wifi) {
			restoreWifi();
		}
    	if (secureSettings) {
			restoreSecureSettings();
		}
        
        // Root is checked here for apps, which onCreate never turns off; appsData was already
        // cleared there on an unrooted device.
        if (apps && BYMApplication.getMyContext().isRooted()) {
			restoreApps();
		}
        
        if (appsData && BYMApplication.getMyContext().isRooted()) {
			restoreAppsData();
		}
        
        // As in the backup path, restoreSummary() (the wake-lock release and the default SMS app
        // handover) is run by the Handler of the last restored type; after 500 ms only a storage
        // error is reported.
        new Handler().postDelayed(new RestoreStorageAlertRunnable(this), 500);
    }
	
    /**
     * The backup methods below share one pattern. They create a fresh source, create the type's
     * main-thread Handler (BackupContactsHandler and on), add the output path to filesToZip, and
     * submit the worker only if the output stream opened.
     */
    private void backupContacts() {
		// A new source for each backup; backupContactGroups replaces this field right after, but
		// the worker keeps the instance passed to its constructor.
		contactsDAO = ContactSources.forActivity(this);
		
		backupContactsHandler = new BackupContactsHandler(this);
		
		// The true argument selects the backup-side path; the restore methods pass false for the
		// file they read.
		String fileName = BackupUtils.getContactsFilePath(this, true);
		filesToZip.add(fileName);
		BufferedOutputStream fileOutput = BackupUtils.openFileOutputStream(fileName);
		// A null stream means the file could not be opened: nothing is queued and no dialog
		// appears for this type, but its path stays in filesToZip.
		if (fileOutput != null) {
			contactsRunnable = new ContactsRunTask(contactsDAO, backupContactsHandler, fileOutput, backup, filesToZip, FileResultsView.this);
			MainActivity.runner.enqueue(contactsRunnable, "Contacts");
		}
    }
	
    /**
     * When contacts are chosen, onCreate also sets contactGroups, so restoreContactGroups has
     * always run first in runRestore and left its overwrite-aware source in contactsDAO. The null
     * check only builds a source when no earlier step of this activity made one.
     */
    private void restoreContacts() {
    	if (contactsDAO == null) {
    		contactsDAO = ContactSources.forActivity(this);
    	}
    	String fileName = BackupUtils.getContactsFilePath(this, false);
    	inputFile = new File(fileName);
    	input = null;
		// A missing file throws FileNotFoundException, an IOException; it is logged and input
		// stays null, so the type is skipped.
		try {
			fileInput = new FileInputStream(inputFile);
			input = new BufferedInputStream(fileInput);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}
	
		// input is a field shared by every restore method. It is cleared before each open, so this
		// check only passes with the stream opened for this file.
		if (input != null) {
			// The restore Handler gets the file name as well as this activity.
			restoreContactsHandler = new RestoreContactsHandler(this, fileName);
			
			contactsRunnable = new ContactsRunTask(contactsDAO, restoreContactsHandler, input, backup, FileResultsView.this);
			MainActivity.runner.enqueue(contactsRunnable, "Contacts");
		}
    }
    
    /**
     * Builds its own source into contactsDAO, just as backupContacts does; each worker keeps the
     * instance it was given.
     */
    private void backupContactGroups() {
		contactsDAO = ContactSources.forActivity(this);
		
		backupContactGroupsHandler = new BackupContactGroupsHandler(this);
		
		String fileName = BackupUtils.getContactGroupsFilePath(this, true);
		filesToZip.add(fileName);
		BufferedOutputStream fileOutput = BackupUtils.openFileOutputStream(fileName);
		if (fileOutput != null) {
			contactGroupsRunnable = new ContactGroupsRun(contactsDAO, backupContactGroupsHandler, fileOutput, backup, FileResultsView.this);
			MainActivity.runner.enqueue(contactGroupsRunnable, "ContactGroups");
		}
    }
	
    /**
     * Builds the contacts source with the overwrite preference and stores it in contactsDAO, where
     * restoreContacts picks it up.
     */
    private void restoreContactGroups() {
    	contactsDAO = ContactSources.forActivityWithOverwrite(this, overwrite);
		String fileName = BackupUtils.getContactGroupsFilePath(this, false);
    	inputFile = new File(fileName);
		try {
			fileInput = new FileInputStream(inputFile);
			input = new BufferedInputStream(fileInput);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}
	
		if (input != null) {
			restoreContactGroupsHandler = new RestoreContactGroupsHandler(this, fileName);
			
			contactGroupsRunnable = new ContactGroupsRun(contactsDAO, restoreContactGroupsHandler, input, backup, FileResultsView.this);
			MainActivity.runner.enqueue(contactGroupsRunnable, "ContactGroups");
		}
    }
    
    private void backupCalls() {
    	// The two-argument constructor is used for reading; restoreCalls passes overwrite as a
    	// third argument.
    	callsDAO = new CallLogProvider(getContentResolver(), this);

		backupCallsHandler = new BackupCallsHandler(this);

		String fileName = BackupUtils.getCallLogFilePath(this, true);
		filesToZip.add(fileName);
		BufferedOutputStream fileOutput = BackupUtils.openFileOutputStream(fileName);
		if (fileOutput != null) {
			
			callsRunnable = new CallsRun(callsDAO, backupCallsHandler, fileOutput, backup, filesToZip, FileResultsView.this);
			MainActivity.runner.enqueue(callsRunnable, "Calls");		
		}
    }
	
    /**
     * The restore methods share one pattern: a source built with overwrite, input set to null, an
     * attempt to open the file, then a Handler and a worker only when input was set. The Handler
     * field is assigned after the open, so a failed open leaves the earlier Handler in it.
     */
    private void restoreCalls() {
		callsDAO = new CallLogProvider(getContentResolver(), this, overwrite);
		String fileName = BackupUtils.getCallLogFilePath(this, false);
    	inputFile = new File(fileName);
    	input = null;
		try {
			fileInput = new FileInputStream(inputFile);
			input = new BufferedInputStream(fileInput);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}
	
		if (input != null) {
			restoreCallsHandler = new RestoreCallsHandler(this, fileName);

			callsRunnable = new CallsRun(callsDAO, restoreCallsHandler, input, backup, FileResultsView.this);
			MainActivity.runner.enqueue(callsRunnable, "Calls");
		}
    }
    
    private void backupSms() {
    	// SMS and MMS each create their own MessagingDao.
    	messagingDAO = new MessagingDao(getContentResolver(), getApplicationContext());

		backupSmsHandler = new BackupSmsHandler(this);
		
		String fileName = BackupUtils.getSmsFilePath(this, true);
		filesToZip.add(fileName);
		BufferedOutputStream fileOutput = BackupUtils.openFileOutputStream(fileName);
		if (fileOutput != null) {

			smsRunnable = new SmsRunTask(messagingDAO, backupSmsHandler, fileOutput, backup, FileResultsView.this);
			MainActivity.runner.enqueue(smsRunnable, "Sms");
		}
    }
 
    private void restoreSms() {
		messagingDAO = new MessagingDao(getContentResolver(), getApplicationContext(), overwrite);
		String fileName = BackupUtils.getSmsFilePath(this, false);
    	inputFile = new File(fileName);
    	input = null;
		try {
			fileInput = new FileInputStream(inputFile);
			input = new BufferedInputStream(fileInput);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}
	
		if (input != null) {
			restoreSmsHandler = new RestoreSmsHandler(this, fileName);

			smsRunnable = new SmsRunTask(messagingDAO, restoreSmsHandler, input, backup, FileResultsView.this);
			MainActivity.runner.enqueue(smsRunnable, "Sms");
		}
    }
 
    /**
     * messagingDAO is overwritten here after backupSms queued its worker with the previous
     * instance, so the SMS and MMS workers read through different sources.
     */
    private void backupMms() {
    	messagingDAO = new MessagingDao(getContentResolver(), getApplicationContext());
		
		backupMmsHandler = new BackupMmsHandler(this);
		
		String fileName = BackupUtils.getMmsFilePath(this, true);
		filesToZip.add(fileName);
		BufferedOutputStream fileOutput = BackupUtils.openFileOutputStream(fileName);
		if (fileOutput != null) {

			// The MMS worker gets filesToZip, which the SMS worker does not.
			mmsRunnable = new MmsRunTask(messagingDAO, backupMmsHandler, fileOutput, backup, filesToZip, FileResultsView.this);
			MainActivity.runner.enqueue(mmsRunnable, "Mms");
		}
    }
    
    private void restoreMms() {
		messagingDAO = new MessagingDao(getContentResolver(), getApplicationContext(), overwrite);
		String fileName = BackupUtils.getMmsFilePath(this, false);
    	inputFile = new File(fileName);
    	input = null;
		try {
			fileInput = new FileInputStream(inputFile);
			input = new BufferedInputStream(fileInput);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}
	
		if (input != null) {
			restoreMmsHandler = new RestoreMmsHandler(this, fileName);

			mmsRunnable = new MmsRunTask(messagingDAO, restoreMmsHandler, input, backup, FileResultsView.this);
			MainActivity.runner.enqueue(mmsRunnable, "Mms");
		}
    }
    
    private void backupBookmarks() {
    	bookmarksDAO = new BookmarkProvider(getContentResolver(), this);

		backupBookmarksHandler = new BackupBookmarksHandler(this);

		String fileName = BackupUtils.getBookmarksFilePath(this, true);
		filesToZip.add(fileName);
		BufferedOutputStream fileOutput = BackupUtils.openFileOutputStream(fileName);
		if (fileOutput != null) {

			bookmarksRunnable = new BookmarksRun(bookmarksDAO, backupBookmarksHandler, fileOutput, backup, filesToZip, FileResultsView.this);
			MainActivity.runner.enqueue(bookmarksRunnable, "Bookmarks");
		}
    }
    
    private void restoreBookmarks() {
		bookmarksDAO = new BookmarkProvider(getContentResolver(), this, overwrite);
		String fileName = BackupUtils.getBookmarksFilePath(this, false);
    	inputFile = new File(fileName);
    	input = null;
		try {
			fileInput = new FileInputStream(inputFile);
			input = new BufferedInputStream(fileInput);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}
	
		if (input != null) {
			restoreBookmarksHandler = new RestoreBookmarksHandler(this, fileName);

			bookmarksRunnable = new BookmarksRun(bookmarksDAO, restoreBookmarksHandler, input, backup, FileResultsView.this);
			MainActivity.runner.enqueue(bookmarksRunnable, "Bookmarks");
		}
    }
    
    /**
     * Settings, APN, dictionary, Wi-Fi and secure settings workers get no activity reference,
     * unlike those of contacts, calls, messages, bookmarks, calendars and apps; they receive only
     * source, Handler, stream, direction and, when backing up, filesToZip.
     */
    private void backupSettings() {
    	settingsDAO = new SystemSettingsStore(getContentResolver());

		backupSettingsHandler = new BackupSettingsHandler(this);

		String fileName = BackupUtils.getSettingsFilePath(this, true);
		filesToZip.add(fileName);
		BufferedOutputStream fileOutput = BackupUtils.openFileOutputStream(fileName);
		if (fileOutput != null) {

			settingsRunnable = new SettingsRunTask(settingsDAO, backupSettingsHandler, fileOutput, backup, filesToZip);
			MainActivity.runner.enqueue(settingsRunnable, "Settings");
		}
    }
    
    private void restoreSettings() {
		settingsDAO = new SystemSettingsStore(getContentResolver(), overwrite);
		String fileName = BackupUtils.getSettingsFilePath(this, false);
    	inputFile = new File(fileName);
    	input = null;
		try {
			fileInput = new FileInputStream(inputFile);
			input = new BufferedInputStream(fileInput);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}
	
		if (input != null) {
			restoreSettingsHandler = new RestoreSettingsHandler(this, fileName);

			settingsRunnable = new SettingsRunTask(settingsDAO, restoreSettingsHandler, input, backup);
			MainActivity.runner.enqueue(settingsRunnable, "Settings");
		}
    }
    
    /**
     * Queues two workers over one ApnsDao, one per file. Each output opens on its own, so the APN
     * list can be written while the preferred-APN file fails, or the other way round, and both
     * paths are added to filesToZip either way.
     */
    private void backupApns() {
		apnsDAO = new ApnsDao(getContentResolver());
		
		backupApnsHandler = new BackupApnsHandler(this);

		String fileName = BackupUtils.getApnsFilePath(this, true);
		filesToZip.add(fileName);
		BufferedOutputStream fileOutput = BackupUtils.openFileOutputStream(fileName);
		if (fileOutput != null) {

			apnsRunnable = new ApnsRunnable(apnsDAO, backupApnsHandler, fileOutput, backup, filesToZip);
			MainActivity.runner.enqueue(apnsRunnable, "Apns");
		}
		
		// The preferred-APN Handler is made even when the first stream failed to open.
		backupApnsPreferredHandler = new BackupPreferredApnsHandler(this);

		String preferredFileName = BackupUtils.getApnsPreferredFilePath(this, true);
		filesToZip.add(preferredFileName);
		BufferedOutputStream preferredFileOutput = BackupUtils.openFileOutputStream(preferredFileName);
		if (preferredFileOutput != null) {

			apnsPreferredRunnable = new ApnsPrefRunnable(apnsDAO, backupApnsPreferredHandler, preferredFileOutput, backup, filesToZip);
			MainActivity.runner.enqueue(apnsPreferredRunnable, "ApnsPreffered");
		}
    }
    
    private void restoreApns() {
		// Restores both APN files with one ApnsDao.
		apnsDAO = new ApnsDao(getContentResolver(), overwrite);
		String fileName = BackupUtils.getApnsFilePath(this, false);
    	inputFile = new File(fileName);
    	input = null;
		try {
			fileInput = new FileInputStream(inputFile);
			input = new BufferedInputStream(fileInput);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}

		if (input != null) {
			restoreApnsHandler = new RestoreApnsHandler(this, fileName);

			apnsRunnable = new ApnsRunnable(apnsDAO, restoreApnsHandler, input, backup);
			MainActivity.runner.enqueue(apnsRunnable, "Apns");
		}
		
    	// The second file reuses inputFile and input; input is set to null first so the stream
    	// left from the APN file cannot pass the check below.
    	String preferredFileName = BackupUtils.getApnsPreferredFilePath(this, false);
    	inputFile = new File(preferredFileName);
    	input = null;
		try {
			fileInput = new FileInputStream(inputFile);
			input = new BufferedInputStream(fileInput);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}

		if (input != null) {
			restoreApnsPreferredHandler = new RestorePreferredApnsHandler(this, preferredFileName);

			apnsPreferredRunnable = new ApnsPrefRunnable(apnsDAO, restoreApnsPreferredHandler, input, backup);
			MainActivity.runner.enqueue(apnsPreferredRunnable, "ApnsPreffered");
		}
    }
    
    private void backupUserDictionary() {
    	userDictionaryDAO = new DictionaryStore(getContentResolver());
		
		backupUserDictionaryHandler = new BackupUserDictionaryHandler(this);
		
		String fileName = BackupUtils.getWordsFilePath(this, true);
		filesToZip.add(fileName);
		BufferedOutputStream fileOutput = BackupUtils.openFileOutputStream(fileName);
		if (fileOutput != null) {

			userDictionaryRunnable = new UserDictionaryTask(userDictionaryDAO, backupUserDictionaryHandler, fileOutput, backup, filesToZip);
			MainActivity.runner.enqueue(userDictionaryRunnable, "UserDictionary");
		}
    }
    
    private void restoreUserDictionary() {
    	userDictionaryDAO = new DictionaryStore(getContentResolver(), overwrite);
		String fileName = BackupUtils.getWordsFilePath(this, false);
    	inputFile = new File(fileName);
    	input = null;
		try {
			fileInput = new FileInputStream(inputFile);
			input = new BufferedInputStream(fileInput);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}

		if (input != null) {
			restoreUserDictionaryHandler = new RestoreUserDictionaryHandler(this, fileName);

			userDictionaryRunnable = new UserDictionaryTask(userDictionaryDAO, restoreUserDictionaryHandler, input, backup);
			MainActivity.runner.enqueue(userDictionaryRunnable, "UserDictionary");
		}
    }
    
    /**
     * Both calendar steps build their own CalendarDao, each with the overwrite flag although this
     * is a backup, and backupCalendarEvents replaces calendarDAO after this worker is queued.
     */
    private void backupCalendars() {
		calendarDAO = new CalendarDao(getContentResolver(), getApplicationContext(), overwrite);
		
		backupCalendarsHandler = new BackupCalendarsHandler(this);
		
		String calendarsFile = BackupUtils.getCalendarsFilePath(this, true);
		filesToZip.add(calendarsFile);
		BufferedOutputStream calendarsOutput = BackupUtils.openFileOutputStream(calendarsFile);
		if (calendarsOutput != null) {

			calendarsRunnable = new CalendarsRun(calendarDAO, backupCalendarsHandler, calendarsOutput, backup, FileResultsView.this);
			MainActivity.runner.enqueue(calendarsRunnable, "Calendars");
		}
    }
    
    private void restoreCalendars() {
    	calendarDAO = new CalendarDao(getContentResolver(), getApplicationContext(), overwrite);
		String calendarsFile = BackupUtils.getCalendarsFilePath(this, false);
    	inputFile = new File(calendarsFile);
    	input = null;
		try {
			fileInput = new FileInputStream(inputFile);
			input = new BufferedInputStream(fileInput);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}

		if (input != null) {
			// Unlike the other restore Handlers, this one gets no file name.
			restoreCalendarsHandler = new RestoreCalendarsHandler(this);

			calendarsRunnable = new CalendarsRun(calendarDAO, restoreCalendarsHandler, input, backup, FileResultsView.this);
			MainActivity.runner.enqueue(calendarsRunnable, "Calendars");
		}
    }
    
    private void backupCalendarEvents() {
    	calendarDAO = new CalendarDao(getContentResolver(), getApplicationContext(), overwrite);
		
		backupCalendarsEventsHandler = new BackupCalendarEventsHandler(this);
		
		String fileName = BackupUtils.getCalendarFilePath(this, true);
		filesToZip.add(fileName);
		BufferedOutputStream fileOutput = BackupUtils.openFileOutputStream(fileName);
		if (fileOutput != null) {

			calendarEventsRunnable = new CalendarRun(calendarDAO, backupCalendarsEventsHandler, fileOutput, backup, FileResultsView.this);
			MainActivity.runner.enqueue(calendarEventsRunnable, "CalendarEvents");
		}
    }
    
    private void restoreCalendarEvents() {
    	// Reuses the calendarDAO from restoreCalendars() when calendars were restored first.
    	if (calendarDAO == null) {
    		calendarDAO = new CalendarDao(getContentResolver(), getApplicationContext(), overwrite );
    	}
    	String fileName = BackupUtils.getCalendarFilePath(this, false);
    	inputFile = new File(fileName);
    	input = null;
		try {
			fileInput = new FileInputStream(inputFile);
			input = new BufferedInputStream(fileInput);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}
	
		if (input != null) {
			restoreCalendarsEventsHandler = new RestoreCalendarEventsHandler(this, fileName);
		
			calendarEventsRunnable = new CalendarRun(calendarDAO, restoreCalendarsEventsHandler, input, backup, FileResultsView.this);
			// Queued under the name "Calendar", while the backup queues events as
			// "CalendarEvents".
			MainActivity.runner.enqueue(calendarEventsRunnable, "Calendar");
		}
    }
    
    /**
     * wifiDAO is made once per activity and then kept: a later backup or restore in the same
     * activity reuses whichever instance was made first, with the overwrite value it was made
     * with.
     */
    private void backupWifi() {
    	if (wifiDAO == null) {
    		wifiDAO = new WifiSupplicantConfig(this);
    	}
    	
		backupWifiHandler = new BackupWifiHandler(this);

		String fileName = BackupUtils.getWifiFilePath(this, true);
		filesToZip.add(fileName);
		BufferedOutputStream fileOutput = BackupUtils.openFileOutputStream(fileName);
		if (fileOutput != null) {

			wifiRunnable = new ContactsTask(wifiDAO, backupWifiHandler, fileOutput, backup);
			MainActivity.runner.enqueue(wifiRunnable, "Wifi");
		}
    }
    
    /**
     * Builds the overwrite-aware WifiSupplicantConfig only when no instance exists yet, following
     * the reuse rule of backupWifi.
     */
    private void restoreWifi() {
    	if (wifiDAO == null) {
    		wifiDAO = new WifiSupplicantConfig(this, overwrite);
    	}
    	String fileName = BackupUtils.getWifiFilePath(this, false);
    	inputFile = new File(fileName);
    	input = null;
		try {
			fileInput = new FileInputStream(inputFile);
			input = new BufferedInputStream(fileInput);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}

		if (input != null) {
			restoreWifiHandler = new RestoreWifiHandler(this, fileName);

			wifiRunnable = new ContactsTask(wifiDAO, restoreWifiHandler, input, backup);
			MainActivity.runner.enqueue(wifiRunnable, "Wifi");
		}
    }
    
    private void backupSecureSettings() {
    	secureSettingsDAO = new SecureSettingsStore(getContentResolver());

		backupSecureSettingsHandler = new BackupSecureSettingsHandler(this);

		String fileName = BackupUtils.getSecureFilePath(this, true);
		filesToZip.add(fileName);
		BufferedOutputStream fileOutput = BackupUtils.openFileOutputStream(fileName);
		if (fileOutput != null) {

			secureSettingsRunnable = new GenericRunTask(secureSettingsDAO, backupSecureSettingsHandler, fileOutput, backup, filesToZip);
			MainActivity.runner.enqueue(secureSettingsRunnable, "SecureSettings");
		}
    }
    
    private void restoreSecureSettings() {
    	secureSettingsDAO = new SecureSettingsStore(getContentResolver(), overwrite);
		String fileName = BackupUtils.getSecureFilePath(this, false);
    	inputFile = new File(fileName);
    	input = null;
		try {
			fileInput = new FileInputStream(inputFile);
			input = new BufferedInputStream(fileInput);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}

		if (input != null) {
			restoreSecureSettingsHandler = new RestoreSecureSettingsHandler(this, fileName);

			secureSettingsRunnable = new GenericRunTask(secureSettingsDAO, restoreSecureSettingsHandler, input, backup);
			MainActivity.runner.enqueue(secureSettingsRunnable, "Secure Settings");
		}
    }
    
    /**
     * The path is also written to the log before the stream opens. This AppsDao replaces the one
     * from backupAppsList and is then reused by backupAppsData.
     */
    private void backupApps() {
    	appsDAO = new AppsDao(this);

		backupAppsHandler = new BackupAppsHandler(this);

		String fileName = BackupUtils.getAppsFilePath(this, true);
		filesToZip.add(fileName);
		BackupUtils.writeLog("APPS file: " + fileName);
		BufferedOutputStream fileOutput = BackupUtils.openFileOutputStream(fileName);
		if (fileOutput != null) {

			appsRunnable = new AppsRunnable(appsDAO, backupAppsHandler, 
					fileOutput, backup, filesToZip, FileResultsView.this);
			MainActivity.runner.enqueue(appsRunnable, "Apps");
		}
    }
    
    /**
     * Only called on a rooted device; it builds its own AppsDao with overwrite, and
     * restoreAppsData builds another one after it.
     */
    private void restoreApps() {
    	appsDAO = new AppsDao(this, overwrite);
		String fileName = BackupUtils.getAppsFilePath(this, false);
    	inputFile = new File(fileName);
    	input = null;
		try {
			fileInput = new FileInputStream(inputFile);
			input = new BufferedInputStream(fileInput);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}

		if (input != null) {
			restoreAppsHandler = new RestoreAppsHandler(this, fileName);

			appsRunnable = new AppsRunnable(appsDAO, restoreAppsHandler, input, backup, FileResultsView.this);
			MainActivity.runner.enqueue(appsRunnable, "Apps");
		}
    }
    
    /**
     * Reuses appsDAO when one exists. In runBackup, backupAppsList and backupApps come first, so
     * with either selected the data worker shares their source; with neither, a new AppsDao is
     * made unless an earlier run of this activity left one.
     */
    private void backupAppsData() {
    	if (appsDAO == null) {
    		appsDAO = new AppsDao(this);
    	}
		
		backupAppsDataHandler = new BackupAppsDataHandler(this);

		String fileName = BackupUtils.getAppsDataFilePath(this, true);
		filesToZip.add(fileName);
		BufferedOutputStream fileOutput = BackupUtils.openFileOutputStream(fileName);
		if (fileOutput != null) {

			appsDataRunnable = new AppDataRunnable(appsDAO, backupAppsDataHandler, 
					fileOutput, backup, filesToZip, FileResultsView.this);
			MainActivity.runner.enqueue(appsDataRunnable, "AppsData");
		}
	}
    
    /**
     * Unlike backupAppsData, it always builds a new AppsDao with overwrite and does not take the
     * one restoreApps made.
     */
    private void restoreAppsData() {
    	appsDAO = new AppsDao(this, overwrite);
		String fileName = BackupUtils.getAppsDataFilePath(this, false);
    	inputFile = new File(fileName);
    	input = null;
		try {
			fileInput = new FileInputStream(inputFile);
			input = new BufferedInputStream(fileInput);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			BackupUtils.writeLog(e.getMessage());
		}

		if (input != null) {
			restoreAppsDataHandler = new RestoreAppsDataHandler(this, fileName);

			appsDataRunnable = new AppDataRunnable(appsDAO, restoreAppsDataHandler, input, backup, FileResultsView.this);
			// Queued as "AppsDataRestore", not under the name used for the backup.
			MainActivity.runner.enqueue(appsDataRunnable, "AppsDataRestore");
		}
    }
    
    private void backupAppsList() {
    	appsDAO = new AppsDao(this);

		backupAppsListHandler = new BackupAppsListHandler(this);

		String fileName = BackupUtils.getAppsListFilePath(this, true);
		filesToZip.add(fileName);
		BackupUtils.writeLog("APPS List file: " + fileName);
		BufferedOutputStream fileOutput = BackupUtils.openFileOutputStream(fileName);
		if (fileOutput != null) {
			appsListRunnable = new AppsListRunnable(appsDAO, backupAppsListHandler, 
					fileOutput, backup, filesToZip, FileResultsView.this);
			MainActivity.runner.enqueue(appsListRunnable, "AppsList");
		}
	}
    
    /**
     * Ends a restore: prepends the collected errors to the text, releases the wake lock, logs the
     * text and, on KitKat and later, hands the default SMS role back when this app holds it.
     */
    final void restoreSummary() {
    	// Runs once: the Handlers of several types may each find they were the last one, and the
    	// first call removes the extra.
    	if (!this.getIntent().hasExtra("backup")) {
    		return;
    	}
    	this.getIntent().removeExtra("backup");
    	// Worked example: with existing text A and errors E, the view becomes the errorsOccured
    	// string, a newline, E, a newline, then A.
    	if (StringUtils.isNotEmpty(BYMApplication.getMyContext().getErrors())) {
    		String text = (String) resultsText.getText();
    		resultsText.setText(getResources().getString(R.string.errorsOccured) + "\n" + BYMApplication.getMyContext().getErrors() + "\n" + text);
    	}
		
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		
		BackupUtils.writeLog(resultsText.getText().toString());
		
		// Since KitKat only the default SMS app may write messages; if this app is the default
		// now, the role goes back to the package saved on the application context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String smsAppPackage = BackupUtils.getDefaultSmsPackage(this);
			String myPackageName = AppUtils.getOwnPackageName(this);
	    	if (myPackageName.equals(smsAppPackage)) {
	    		BackupUtils.changeDefaultSmsApp(BYMApplication.getMyContext().getDefaultSmsApp(), this);
	    	}
		}
		BackupUtils.getDefaultPreferences(this);
    }
    
    /**
     * Builds the backup summary and starts the archive. Nothing happens if the user stopped the
     * backup, and in that case the wake lock is not released here but in onDestroy(). Only the
     * first call of a run makes an archive, as it removes the "backup" extra.
     */
    final void zipFiles() {
		// Both conditions must hold: a stopped run, or one whose extra an earlier call already
		// removed, writes no summary and no archive.
		if (!BYMApplication.getMyContext().isStop() && this.getIntent().hasExtra("backup")) {
			//RESET
			this.getIntent().removeExtra("backup");
			//CREATE ZIP FILE
			resultsText.append(getResources().getString(R.string.creatingArchive));
			resultsText.append("\n");
			resultsText.append("\n");
			for (String fileName : filesToZip) {
				if (StringUtils.isNotEmpty(fileName) && !fileName.startsWith("file://")) {
					String baseName = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
					// Each known base name maps to one counter; any base name not listed here adds
					// no line.
					if ("contacts.bkp".equals(baseName)) {
						resultsText.append(getResources().getString(R.string.contactsResults) + " " + contactsCounter + "\n");
					} else if ("sms.bkp".equals(baseName)) {
						resultsText.append(getResources().getString(R.string.smsResults) + " " + smsCounter + "\n");
					} else if ("mms.bkp".equals(baseName)) {
						resultsText.append(getResources().getString(R.string.mmsResults) + " " + mmsCounter + "\n");
					} else if ("calllog.bkp".equals(baseName)) {
						resultsText.append(getResources().getString(R.string.callLogResults) + " " + callsCounter + "\n");
					} else if ("bookmarks.bkp".equals(baseName)) {
						resultsText.append(getResources().getString(R.string.bookmarksResults) + " " + bookmarksCounter + "\n");
					} else if ("settings.bkp".equals(baseName)) {
						resultsText.append(getResources().getString(R.string.settingsResults) + " " + settingsCounter + "\n");
					} else if ("apns.bkp".equals(baseName)) {
						resultsText.append(getResources().getString(R.string.apnsResults) + " " + apnsCounter+ "\n");
					} else if ("words.bkp".equals(baseName)) {
						resultsText.append(getResources().getString(R.string.wordsResults) + " " + wordsCounter + "\n");
					} else if ("calendar.bkp".equals(baseName)) {
						// Calendar events use eventsCounter, set by the events Handler.
						// calendars.bkp has no summary line.
						resultsText.append(getResources().getString(R.string.eventsResults) + " " + eventsCounter + "\n");
					} else if ("wifi.bkp".equals(baseName)) {
						resultsText.append(getResources().getString(R.string.wifiResults) + " " + wifiCounter + "\n");
					} else if ("secure.bkp".equals(baseName)) {
						resultsText.append(getResources().getString(R.string.secureSettingsResults) + " " + secureSettingsCounter + "\n");
					} else if ("appsList.bkp".equals(baseName)) {
						resultsText.append(getResources().getString(R.string.appsListResults) + " " + appsListCounter + "\n");				
					} else if ("apps.bkp".equals(baseName)) {
						resultsText.append(getResources().getString(R.string.appsResults) + " " + appsCounter + "\n");
					} else if ("appsdata.bkp".equals(baseName)) {
						resultsText.append(getResources().getString(R.string.appsDataResults) + " " + appsDataCounter + "\n");
					} 
				}
			}
			// Errors go after the counts here, whereas restoreSummary puts them before the
			// existing text.
			if (StringUtils.isNotEmpty(BYMApplication.getMyContext().getErrors())) {
				resultsText.append("\n");
				resultsText.append(getResources().getString(R.string.errorsOccured) + "\n");
				resultsText.append(BYMApplication.getMyContext().getErrors());
			}
			// Made on the main thread before the archive thread starts, so that thread can send
			// progress to it and post the upload step through it.
			zipFilesHandler = new Handler() {
			    @Override
			    public void handleMessage(Message msg) {
			    	handleProgressMessage(msg, ZIP_FILES_DIALOG, zipFilesDialog, 0, 0);
			    }
			};
			
			// Released before the archive is made, so the archive and the uploads run without it;
			// a failing release is logged and the run goes on.
			try {
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
			} catch (RuntimeException e) {
				Log.e("BackupYourMobile", e.getMessage(), e);
				BackupUtils.logMessageWithException("BackupYourMobile", e);
			}
			
			// The archive starts a further second after the summary, on a thread of its own as
			// zipFilesWithProgress blocks until it is written. Results arrive through
			// zipFilesHandler on the main thread, where the chosen uploads then start. An empty
			// name means no archive was written.
			new Handler().postDelayed(new Runnable() {
			    public void run() {
			    	new Thread(new Runnable() {
			    		public void run() {
			    			// Sends its progress to zipFilesHandler, which shows and closes
			    			// ZIP_FILES_DIALOG through handleProgressMessage with no result text.
			    			final String zipFile = BackupUtils.zipFilesWithProgress(getApplicationContext(), filesToZip, zipFilesHandler);
			    			// With the SD card as working directory the archive goes on to it, as in the scheduled backup.
			    			final String workingDirectory = BackupUtils.getWorkingDirectory(getApplicationContext());
			    			// Worked example: on API 23 with a tree-URI working directory and a
			    			// written archive, toSdCard is true; on API 19, or with an empty
			    			// zipFile, it is false and no copy is tried.
			    			final boolean toSdCard = StringUtils.isNotEmpty(zipFile) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SafFileHelper.isExternalStorageTreeUri(workingDirectory);
			    			// The write check is made only when toSdCard holds, and the copy runs
			    			// on this background thread.
			    			final boolean canWrite = toSdCard && BackupUtils.canWriteInDirectory(workingDirectory, getApplicationContext());
			    			if (canWrite) {
			    				SafFileHelper.copyFileToSaf(getApplicationContext(), zipFile);
			    			}
			    			// Everything after the archive goes back to the main thread, because
			    			// the text view and the upload methods, which make Handlers and show
			    			// dialogs, must run there.
			    			zipFilesHandler.post(new Runnable() {
			    				public void run() {
			    					// Shown when the archive should have gone to the SD card but
			    					// the directory is no longer writable; the uploads below still
			    					// use the local archive.
			    					if (toSdCard && !canWrite) {
			    						resultsText.append(getString(R.string.errorSdCardPermLostLolipop) + "\n");
			    					}
			    					// Each chosen service gets its own upload thread, so several
			    					// uploads can run at the same time, each with its own dialog.
			    					if (StringUtils.isNotEmpty(zipFile)) {
			    						if (uploadToDrive) {
			    							uploadBackupToDrive(zipFile);
			    						}
			    						if (uploadToDropbox) {
			    							uploadBackupToDropbox(zipFile);
			    						}
			    						if (uploadToOneDrive) {
			    							uploadBackupToOneDrive(zipFile);
			    						}
			    						if (uploadToOrangeCloud) {
			    							uploadBackupToOrangeCloud(zipFile);
			    						}
			    					}
			    				}
			    			});
			    		}
			    	}).start();
			    }
			}, 1000);
		}
    }
    
    /**
     * Progress of the archive or of an upload: "total" shows the dialog, "max" or "error" closes
     * it. For an upload, "max" 1 adds the uploaded text and "max" 0 or "error" the failed text.
     */
    private void handleProgressMessage(Message msg, int dialogId, ProgressDialog dialog, int uploadedText, int failedText) {
    	// The isFinishing check keeps a dialog from being shown on an activity that is already
    	// closing, for example after a cancel button called finish().
    	if (msg.getData().containsKey("total")) {
    		if ((dialog == null || !dialog.isShowing()) && !isFinishing()) {
    			showDialog(dialogId);
    		}
    	} else if (msg.getData().containsKey("max") || msg.getData().containsKey("error")) {
    		// dismissDialog throws for an id never shown through showDialog, so it is only called
    		// for a dialog that exists and is showing.
    		if (dialog != null && dialog.isShowing()) {
    			dismissDialog(dialogId);
    		}
    		// The archive passes 0 for both texts and gets no result line. Worked example for an
    		// upload: "max" 1 appends uploadedText; "max" 0, or an "error" message without "max",
    		// reads 0 from getInt and appends failedText.
    		if (uploadedText != 0) {
    			resultsText.append(getString(msg.getData().getInt("max") > 0 ? uploadedText : failedText) + "\n");
    		}
    	}
    }
    
    /**
     * Uploads one archive in a new thread. The helper is created once and reused. A "total" of 0
     * is sent first so the Handler shows its dialog, and "max" with the result once the upload
     * returned.
     */
    final void uploadBackupToDrive(String fileName) {
		BackupUtils.writeLog("Upload to drive: " + fileName);
		
    	if (driveUtils == null) {
    		driveUtils = new DriveBackup(this);
    	}
		
		// A new Handler for every call replaces the field; it is made here on the main thread so
		// its messages are handled there.
		uploadToDriveHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		    	handleProgressMessage(msg, UPLOAD_TO_DRIVE_DIALOG, uploadToDriveDialog, R.string.backupUploadedToDriveShort, R.string.backupUploadedToDriveError);
		    }
		};
		
		// Posted to the main thread's message queue, so the dialog appears only after this method
		// returns.
		BackupUtils.sendIntProgress(uploadToDriveHandler, "total", 0);
		
		Thread thread = new Thread(new Runnable() {
			  
			public void run() {
				// uploadInBackground runs on this thread, and its boolean becomes 1 or 0 for
				// handleProgressMessage.
				BackupUtils.sendIntProgress(uploadToDriveHandler, "max", driveUtils.uploadInBackground(fileName) ? 1 : 0);
			}
		});
		  
		thread.start();
    }
    
    /**
     * Same steps as uploadBackupToDrive, with a DropboxManager whose uploadFile also gets this
     * activity.
     */
    final void uploadBackupToDropbox(String fileName) {
		BackupUtils.writeLog("Upload to dropbox: " + fileName);
		if (dropboxUtils == null) {
    		dropboxUtils = new DropboxManager(this);
    	}
		
		uploadToDropboxHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		    	handleProgressMessage(msg, UPLOAD_TO_DROPBOX_DIALOG, uploadToDropboxDialog, R.string.backupUploadedToDropboxShort, R.string.backupUploadedToDropboxError);
		    }
		};
		
		BackupUtils.sendIntProgress(uploadToDropboxHandler, "total", 0);
		
		Thread thread = new Thread(new Runnable() {
			  
			public void run() {
				BackupUtils.sendIntProgress(uploadToDropboxHandler, "max", dropboxUtils.uploadFile(fileName, FileResultsView.this) ? 1 : 0);
			}
		});
		  
		thread.start();
    }
    
    /**
     * Needs the OneDriveStorage set after sign-in; when it is there, the steps match
     * uploadBackupToDrive, with the OneDrive dialog id and strings.
     */
    final void uploadBackupToOneDrive(String fileName) {
		BackupUtils.writeLog("Upload to onedrive: " + fileName);
		
    	if (onedriveUtils != null) {
			uploadToOneDriveHandler = new Handler() {
			    @Override
			    public void handleMessage(Message msg) {
			    	handleProgressMessage(msg, UPLOAD_TO_ONEDRIVE_DIALOG, uploadToOneDriveDialog, R.string.backupUploadedToOneDriveShort, R.string.backupUploadedToOneDriveError);
			    }
			};
			
			BackupUtils.sendIntProgress(uploadToOneDriveHandler, "total", 0);
			
			Thread thread = new Thread(new Runnable() {
				  
				public void run() {
					BackupUtils.sendIntProgress(uploadToOneDriveHandler, "max", onedriveUtils.uploadFile(fileName, false, FileResultsView.this) ? 1 : 0);
				}
			});
			  
			thread.start();
    	}
    }
    
    /**
     * Creates and initialises the CloudSession if runBackup did not. Unlike the other uploads, the
     * thread hands the Handler to upload() and only stores the result, so
     * UPLOAD_TO_ORANGE_CLOUD_DIALOG closes only when upload() itself sends "max" or "error"; this
     * method sends just the opening "total".
     */
    final void uploadBackupToOrangeCloud(String fileName) {
		BackupUtils.writeLog("Upload to orange: " + fileName);
		
    	if (orangeUtils == null) {
    		orangeUtils = new CloudSession();
    		CloudSession.init(this);
    	}
		uploadToOrangeCloudHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		    	handleProgressMessage(msg, UPLOAD_TO_ORANGE_CLOUD_DIALOG, uploadToOrangeCloudDialog, R.string.backupUploadedToOrangeShort, R.string.backupUploadedToOrangeError);
		    }
		};
		
		BackupUtils.sendIntProgress(uploadToOrangeCloudHandler, "total", 0);
		
		Thread thread = new Thread(new Runnable() {
			  
			public void run() {
				orangeBackupUploadResult = orangeUtils.upload(fileName, uploadToOrangeCloudHandler);
			}
		});
		  
		thread.start();
    }
    
    /**
     * Releases a wake lock that is still held, as happens when the activity closes before zipFiles
     * or restoreSummary released it, for example after a cancel button called finish(). A failing
     * release is logged, not thrown.
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	try {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (RuntimeException e) {
			Log.e("BackupYourMobile", e.getMessage(), e);
			BackupUtils.logMessageWithException("BackupYourMobile", e);
		}
    }
    
    //RUN THE DIALOG BOXES
    @Override
    protected Dialog onCreateDialog(int dialogToLoad) {
    	// Activity calls this the first time showDialog gets an id and reuses the cached dialog on
    	// later shows, calling onPrepareDialog before each. Backup dialogs use a horizontal bar;
    	// restore, archive and upload dialogs an indeterminate spinner. All are non-cancelable, so
    	// the back key does not close them and only their Cancel button, where one is set, reacts.
    	switch (dialogToLoad) {
	    	case BACKUP_CONTACTS_DIALOG:
	    		backupContactsDialog = new ProgressDialog(this);
	    		backupContactsDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    		backupContactsDialog.setMessage(getString(R.string.readingContacts));
	    		backupContactsDialog.setCancelable(false);
	    		backupContactsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
	        		new DialogInterface.OnClickListener() {
	    				// Cancel closes the activity and sets the global stop flag, so runBackup()
	    				// starts no more types and the running worker, which polls the flag, stops.
	    				public void onClick(DialogInterface dialog, int which) {
	            			// Use either finish() or return() to either close the activity or just the dialog
	    					finish();
	    	    			BYMApplication.getMyContext().setStop(true);
	            			return;
	    				}
	            	});
	    		return backupContactsDialog;
	    	// Restore dialogs are indeterminate spinners with no count.
	    	case RESTORE_CONTACTS_DIALOG:
	    		restoreContactsDialog = new ProgressDialog(this);
	    		restoreContactsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		restoreContactsDialog.setMessage(getString(R.string.writingContacts));
	    		restoreContactsDialog.setIndeterminate(true);
	    		restoreContactsDialog.setCancelable(false);
	    		restoreContactsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
	        		new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	            			// Use either finish() or return() to either close the activity or just the dialog
	    					finish();
	    	    			BYMApplication.getMyContext().setStop(true);
	            			return;
	    				}
	            	});
	    		return restoreContactsDialog;
	    	case BACKUP_CALLS_DIALOG:
	    		backupCallsDialog = new ProgressDialog(this);
	    		backupCallsDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    		backupCallsDialog.setMessage(getString(R.string.readingCalls));
	    		backupCallsDialog.setCancelable(false);
	    		backupCallsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
	        		new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	            			// Use either finish() or return() to either close the activity or just the dialog
	    					finish();
	    	    			BYMApplication.getMyContext().setStop(true);
	            			return;
	    				}
	            	});
	    		return backupCallsDialog;
	    	case RESTORE_CALLS_DIALOG:
	    		restoreCallsDialog = new ProgressDialog(this);
	    		restoreCallsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		restoreCallsDialog.setMessage(getString(R.string.writingCalls));
	    		restoreCallsDialog.setIndeterminate(true);
	    		restoreCallsDialog.setCancelable(false);
	    		restoreCallsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
	        		new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	            			// Use either finish() or return() to either close the activity or just the dialog
	    					finish();
	    	    			BYMApplication.getMyContext().setStop(true);
	            			return;
	    				}
	            	});
	    		return restoreCallsDialog;
	    	case BACKUP_SMS_DIALOG:
	    		backupSmsDialog = new ProgressDialog(this);
	    		backupSmsDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    		backupSmsDialog.setMessage(getString(R.string.readingSms));
	    		backupSmsDialog.setCancelable(false);
	    		backupSmsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
	        		new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	            			// Use either finish() or return() to either close the activity or just the dialog
	    					finish();
	    	    			BYMApplication.getMyContext().setStop(true);
	            			return;
	    				}
	            	});
	    		return backupSmsDialog;
	    	case RESTORE_SMS_DIALOG:
	    		restoreSmsDialog = new ProgressDialog(this);
	    		restoreSmsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		restoreSmsDialog.setMessage(getString(R.string.writingSms));
	    		restoreSmsDialog.setIndeterminate(true);
	    		restoreSmsDialog.setCancelable(false);
	    		restoreSmsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
	        		new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	            			// Use either finish() or return() to either close the activity or just the dialog
	    					finish();
	    	    			BYMApplication.getMyContext().setStop(true);
	            			return;
	    				}
	            	});
	    		return restoreSmsDialog;
	    	case BACKUP_MMS_DIALOG:
	    		backupMmsDialog = new ProgressDialog(this);
	    		backupMmsDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    		backupMmsDialog.setMessage(getString(R.string.readingMms));
	    		backupMmsDialog.setCancelable(false);
	    		backupMmsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
	        		new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	            			// Use either finish() or return() to either close the activity or just the dialog
	    					finish();
	    	    			BYMApplication.getMyContext().setStop(true);
	            			return;
	    				}
	            	});
	    		return backupMmsDialog;
	    	case RESTORE_MMS_DIALOG:
	    		restoreMmsDialog = new ProgressDialog(this);
	    		restoreMmsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		restoreMmsDialog.setMessage(getString(R.string.writingMms));
	    		restoreMmsDialog.setIndeterminate(true);
	    		restoreMmsDialog.setCancelable(false);
	    		restoreMmsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
	        		new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	            			// Use either finish() or return() to either close the activity or just the dialog
	    					finish();
	    	    			BYMApplication.getMyContext().setStop(true);
	            			return;
	    				}
	            	});
	    		return restoreMmsDialog;
	    	case BACKUP_CALENDARS_EVENTS_DIALOG:
	    		backupCalendarsEventsDialog = new ProgressDialog(this);
	    		backupCalendarsEventsDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    		backupCalendarsEventsDialog.setMessage(getString(R.string.readingCalendar));
	    		backupCalendarsEventsDialog.setCancelable(false);
	    		backupCalendarsEventsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
	        		new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	            			// Use either finish() or return() to either close the activity or just the dialog
	    					finish();
	    	    			BYMApplication.getMyContext().setStop(true);
	            			return;
	    				}
	            	});
	    		return backupCalendarsEventsDialog;
	    	// From this case on, the cancel buttons use listener classes built with this activity
	    	// instead of inline listeners.
	    	case RESTORE_CALENDARS_EVENTS_DIALOG:
	    		restoreCalendarsEventsDialog = new ProgressDialog(this);
	    		restoreCalendarsEventsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		restoreCalendarsEventsDialog.setMessage(getString(R.string.writingCalendar));
	    		restoreCalendarsEventsDialog.setIndeterminate(true);
	    		restoreCalendarsEventsDialog.setCancelable(false);
	    		restoreCalendarsEventsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new RestoreCalendarEventsCancelListener(this));
	    		return restoreCalendarsEventsDialog;
	    	case BACKUP_CONTACT_GROUPS_DIALOG:
	    		backupContactGroupsDialog = new ProgressDialog(this);
	    		backupContactGroupsDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    		backupContactGroupsDialog.setMessage(getString(R.string.readingContactGroups));
	    		backupContactGroupsDialog.setCancelable(false);
	    		backupContactGroupsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new BackupContactGroupsCancelListener(this));
	    		return backupContactGroupsDialog;
	    	case RESTORE_CONTACT_GROUPS_DIALOG:
	    		restoreContactGroupsDialog = new ProgressDialog(this);
	    		restoreContactGroupsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		restoreContactGroupsDialog.setMessage(getString(R.string.writingContactGroups));
	    		restoreContactGroupsDialog.setIndeterminate(true);
	    		restoreContactGroupsDialog.setCancelable(false);
	    		restoreContactGroupsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new RestoreContactGroupsCancelListener(this));
	    		return restoreContactGroupsDialog;
	    		
	    	// The archive dialog has no cancel button; it closes when zipFilesHandler receives
	    	// "max" or "error".
	    	case ZIP_FILES_DIALOG:
	    		zipFilesDialog = new ProgressDialog(this);
	    		zipFilesDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		zipFilesDialog.setMessage(getString(R.string.creatingArchive));
	    		zipFilesDialog.setIndeterminate(true);
	    		zipFilesDialog.setCancelable(false);
	    		return zipFilesDialog;
	    	// Upload dialogs have a Cancel button whose listener class gets this activity.
	    	case UPLOAD_TO_DRIVE_DIALOG:
	    		uploadToDriveDialog = new ProgressDialog(this);
	    		uploadToDriveDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		uploadToDriveDialog.setMessage(getString(R.string.uploadingBackupFilesToDrive));
	    		uploadToDriveDialog.setIndeterminate(true);
	    		uploadToDriveDialog.setCancelable(false);
	    		uploadToDriveDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new UploadToDriveCancelListener(this));
	    		return uploadToDriveDialog;
	    	case UPLOAD_TO_DROPBOX_DIALOG:
	    		uploadToDropboxDialog = new ProgressDialog(this);
	    		uploadToDropboxDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		uploadToDropboxDialog.setMessage(getString(R.string.uploadingBackupFilesToDropbox));
	    		uploadToDropboxDialog.setIndeterminate(true);
	    		uploadToDropboxDialog.setCancelable(false);
	    		uploadToDropboxDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new UploadToDropboxCancelListener(this));
	    		return uploadToDropboxDialog;
	    	case BACKUP_BOOKMARKS_DIALOG:
	    		backupBookmarksDialog = new ProgressDialog(this);
	    		backupBookmarksDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    		backupBookmarksDialog.setMessage(getString(R.string.readingBookmarks));
	    		backupBookmarksDialog.setCancelable(false);
	    		backupBookmarksDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new BackupBookmarksCancelListener(this));
	    		return backupBookmarksDialog;
	    	case RESTORE_BOOKMARKS_DIALOG:
	    		restoreBookmarksDialog = new ProgressDialog(this);
	    		restoreBookmarksDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		restoreBookmarksDialog.setMessage(getString(R.string.writingBookmarks));
	    		restoreBookmarksDialog.setIndeterminate(true);
	    		restoreBookmarksDialog.setCancelable(false);
	    		restoreBookmarksDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new RestoreBookmarksCancelListener(this));
	    		return restoreBookmarksDialog;
	    	case BACKUP_SETTINGS_DIALOG:
	    		backupSettingsDialog = new ProgressDialog(this);
	    		backupSettingsDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    		backupSettingsDialog.setMessage(getString(R.string.readingSettings));
	    		backupSettingsDialog.setCancelable(false);
	    		backupSettingsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new BackupSettingsCancelListener(this));
	    		return backupSettingsDialog;
	    	case RESTORE_SETTINGS_DIALOG:
	    		restoreSettingsDialog = new ProgressDialog(this);
	    		restoreSettingsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		restoreSettingsDialog.setMessage(getString(R.string.writingSettings));
	    		restoreSettingsDialog.setIndeterminate(true);
	    		restoreSettingsDialog.setCancelable(false);
	    		restoreSettingsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new RestoreSettingsCancelListener(this));
	    		return restoreSettingsDialog;
	    	case BACKUP_APNS_DIALOG:
	    		backupApnsDialog = new ProgressDialog(this);
	    		backupApnsDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    		backupApnsDialog.setMessage(getString(R.string.readingApns));
	    		backupApnsDialog.setCancelable(false);
	    		backupApnsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new BackupApnsCancelListener(this));
	    		return backupApnsDialog;
	    	case BACKUP_APNS_PREFERRED_DIALOG:
	    		backupApnsPreferredDialog = new ProgressDialog(this);
	    		backupApnsPreferredDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    		backupApnsPreferredDialog.setMessage(getString(R.string.readingApns));
	    		backupApnsPreferredDialog.setCancelable(false);
	    		backupApnsPreferredDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new BackupPreferredApnsCancelListener(this));
	    		return backupApnsPreferredDialog;
	    	case RESTORE_APNS_DIALOG:
	    		restoreApnsDialog = new ProgressDialog(this);
	    		restoreApnsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		restoreApnsDialog.setMessage(getString(R.string.writingApns));
	    		restoreApnsDialog.setIndeterminate(true);
	    		restoreApnsDialog.setCancelable(false);
	    		restoreApnsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new RestoreApnsCancelListener(this));
	    		return restoreApnsDialog;
	    	case RESTORE_APNS_PREFERRED_DIALOG:
	    		restoreApnsPreferredDialog = new ProgressDialog(this);
	    		restoreApnsPreferredDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		restoreApnsPreferredDialog.setMessage(getString(R.string.writingApns));
	    		restoreApnsPreferredDialog.setIndeterminate(true);
	    		restoreApnsPreferredDialog.setCancelable(false);
	    		restoreApnsPreferredDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new RestorePreferredApnsCancelListener(this));
	    		return restoreApnsPreferredDialog;
	    	case BACKUP_USER_DICTIONARY_DIALOG:
	    		backupUserDictionaryDialog = new ProgressDialog(this);
	    		backupUserDictionaryDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    		backupUserDictionaryDialog.setMessage(getString(R.string.readingWords));
	    		backupUserDictionaryDialog.setCancelable(false);
	    		backupUserDictionaryDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new BackupUserDictionaryCancelListener(this));
	    		return backupUserDictionaryDialog;
	    	case RESTORE_USER_DICTIONARY_DIALOG:
	    		restoreUserDictionaryDialog = new ProgressDialog(this);
	    		restoreUserDictionaryDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		restoreUserDictionaryDialog.setMessage(getString(R.string.writingWords));
	    		restoreUserDictionaryDialog.setIndeterminate(true);
	    		restoreUserDictionaryDialog.setCancelable(false);
	    		restoreUserDictionaryDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new RestoreUserDictionaryCancelListener(this));
	    		return restoreUserDictionaryDialog;
	    	case BACKUP_CALENDARS_DIALOG:
	    		backupCalendarsDialog = new ProgressDialog(this);
	    		backupCalendarsDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    		backupCalendarsDialog.setMessage(getString(R.string.readingCalendars));
	    		backupCalendarsDialog.setCancelable(false);
	    		backupCalendarsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new BackupCalendarsCancelListener(this));
	    		return backupCalendarsDialog;
	    	case RESTORE_CALENDARS_DIALOG:
	    		restoreCalendarsDialog = new ProgressDialog(this);
	    		restoreCalendarsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		restoreCalendarsDialog.setMessage(getString(R.string.writingCalendars));
	    		restoreCalendarsDialog.setIndeterminate(true);
	    		restoreCalendarsDialog.setCancelable(false);
	    		restoreCalendarsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new RestoreCalendarsCancelListener(this));
	    		return restoreCalendarsDialog;
	    	case BACKUP_WIFI_DIALOG:
	    		backupWifiDialog = new ProgressDialog(this);
	    		backupWifiDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    		backupWifiDialog.setMessage(getString(R.string.readingWifi));
	    		backupWifiDialog.setCancelable(false);
	    		backupWifiDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new BackupWifiCancelListener(this));
	    		return backupWifiDialog;
	    	case RESTORE_WIFI_DIALOG:
	    		restoreWifiDialog = new ProgressDialog(this);
	    		restoreWifiDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		restoreWifiDialog.setMessage(getString(R.string.writingWifi));
	    		restoreWifiDialog.setIndeterminate(true);
	    		restoreWifiDialog.setCancelable(false);
	    		restoreWifiDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new RestoreWifiCancelListener(this));
	    		return restoreWifiDialog;
	    	case BACKUP_SECURE_SETTINGS_DIALOG:
	    		backupSecureSettingsDialog = new ProgressDialog(this);
	    		backupSecureSettingsDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    		backupSecureSettingsDialog.setMessage(getString(R.string.readingSecureSettings));
	    		backupSecureSettingsDialog.setCancelable(false);
	    		backupSecureSettingsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new BackupSecureSettingsCancelListener(this));
	    		return backupSecureSettingsDialog;
	    	case RESTORE_SECURE_SETTINGS_DIALOG:
	    		restoreSecureSettingsDialog = new ProgressDialog(this);
	    		restoreSecureSettingsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		restoreSecureSettingsDialog.setMessage(getString(R.string.writingSecureSettings));
	    		restoreSecureSettingsDialog.setIndeterminate(true);
	    		restoreSecureSettingsDialog.setCancelable(false);
	    		restoreSecureSettingsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new RestoreSecureSettingsCancelListener(this));
	    		return restoreSecureSettingsDialog;
	    	case BACKUP_APPS_DIALOG:
	    		backupAppsDialog = new ProgressDialog(this);
	    		backupAppsDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    		backupAppsDialog.setMessage(getString(R.string.readingApps));
	    		backupAppsDialog.setCancelable(false);
	    		backupAppsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new BackupAppsCancelListener(this));
	    		return backupAppsDialog;
	    	case RESTORE_APPS_DIALOG:
	    		restoreAppsDialog = new ProgressDialog(this);
	    		restoreAppsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		restoreAppsDialog.setMessage(getString(R.string.writingApps));
	    		restoreAppsDialog.setIndeterminate(true);
	    		restoreAppsDialog.setCancelable(false);
	    		restoreAppsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new RestoreAppsCancelListener(this));
	    		return restoreAppsDialog;
	    	case BACKUP_APPS_DATA_DIALOG:
	    		backupAppsDataDialog = new ProgressDialog(this);
	    		backupAppsDataDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    		backupAppsDataDialog.setMessage(getString(R.string.readingAppsData));
	    		backupAppsDataDialog.setCancelable(false);
	    		backupAppsDataDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new BackupAppsDataCancelListener(this));
	    		return backupAppsDataDialog;
	    	case RESTORE_APPS_DATA_DIALOG:
	    		restoreAppsDataDialog = new ProgressDialog(this);
	    		restoreAppsDataDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		restoreAppsDataDialog.setMessage(getString(R.string.writingAppsData));
	    		restoreAppsDataDialog.setIndeterminate(true);
	    		restoreAppsDataDialog.setCancelable(false);
	    		restoreAppsDataDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new RestoreAppsDataCancelListener(this));
	    		return restoreAppsDataDialog;
	    	case UPLOAD_TO_ONEDRIVE_DIALOG:
	    		uploadToOneDriveDialog = new ProgressDialog(this);
	    		uploadToOneDriveDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		uploadToOneDriveDialog.setMessage(getString(R.string.uploadingBackupFilesToOneDrive));
	    		uploadToOneDriveDialog.setIndeterminate(true);
	    		uploadToOneDriveDialog.setCancelable(false);
	    		uploadToOneDriveDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new UploadToOneDriveCancelListener(this));
	    		return uploadToOneDriveDialog;
	    	case UPLOAD_TO_ORANGE_CLOUD_DIALOG:
	    		uploadToOrangeCloudDialog = new ProgressDialog(this);
	    		uploadToOrangeCloudDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    		uploadToOrangeCloudDialog.setMessage(getString(R.string.uploadingBackupFilesToOrangeCloud));
	    		uploadToOrangeCloudDialog.setIndeterminate(true);
	    		uploadToOrangeCloudDialog.setCancelable(false);
	    		uploadToOrangeCloudDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new UploadToOrangeCloudCancelListener(this));
	    		return uploadToOrangeCloudDialog;
	    	// The apps list backup reuses the readingApps message of the apps backup.
	    	case BACKUP_APPS_LIST_DIALOG:
	    		backupAppsListDialog = new ProgressDialog(this);
	    		backupAppsListDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    		backupAppsListDialog.setMessage(getString(R.string.readingApps));
	    		backupAppsListDialog.setCancelable(false);
	    		backupAppsListDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new BackupAppsListCancelListener(this));
	    		return backupAppsListDialog;
    	}
    	
		// Ids with no case here get no dialog.
		return null;
    }
    
    
	/**
	 * Called before each show of a dialog that onCreateDialog built, and sets the progress value
	 * of the cached dialog for that id; spinner dialogs are indeterminate, so the value is not
	 * shown on them. UPLOAD_TO_ONEDRIVE_DIALOG has no case and is shown as it was left.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case BACKUP_CONTACTS_DIALOG:
				backupContactsDialog.setProgress(0);
				return;
			case RESTORE_CONTACTS_DIALOG:
				restoreContactsDialog.setProgress(1);
				return;
			case BACKUP_CALLS_DIALOG:
				backupCallsDialog.setProgress(BACKUP_CALLS_DIALOG);
				return;
			case RESTORE_CALLS_DIALOG:
				restoreCallsDialog.setProgress(RESTORE_CALLS_DIALOG);
				return;
			case BACKUP_SMS_DIALOG:
				backupSmsDialog.setProgress(BACKUP_SMS_DIALOG);
				return;
			case RESTORE_SMS_DIALOG:
				restoreSmsDialog.setProgress(RESTORE_SMS_DIALOG);
				return;
			case BACKUP_MMS_DIALOG:
				backupMmsDialog.setProgress(BACKUP_MMS_DIALOG);
				return;
			case RESTORE_MMS_DIALOG:
				restoreMmsDialog.setProgress(RESTORE_MMS_DIALOG);
				return;
			case BACKUP_CALENDARS_EVENTS_DIALOG:
				backupCalendarsEventsDialog.setProgress(BACKUP_CALENDARS_EVENTS_DIALOG);
				return;
			case RESTORE_CALENDARS_EVENTS_DIALOG:
				restoreCalendarsEventsDialog.setProgress(RESTORE_CALENDARS_EVENTS_DIALOG);
				return;
			case BACKUP_CONTACT_GROUPS_DIALOG:
				backupContactGroupsDialog.setProgress(BACKUP_CONTACT_GROUPS_DIALOG);
				return;
			case RESTORE_CONTACT_GROUPS_DIALOG:
				restoreContactGroupsDialog.setProgress(RESTORE_CONTACT_GROUPS_DIALOG);
				return;
			case ZIP_FILES_DIALOG:
				zipFilesDialog.setProgress(ZIP_FILES_DIALOG);
				return;
			case UPLOAD_TO_DRIVE_DIALOG:
				uploadToDriveDialog.setProgress(UPLOAD_TO_DRIVE_DIALOG);
				return;	
			case UPLOAD_TO_DROPBOX_DIALOG:
				uploadToDropboxDialog.setProgress(UPLOAD_TO_DROPBOX_DIALOG);
				return;	
			case BACKUP_BOOKMARKS_DIALOG:
				backupBookmarksDialog.setProgress(BACKUP_BOOKMARKS_DIALOG);
				return;	
			case RESTORE_BOOKMARKS_DIALOG:
				restoreBookmarksDialog.setProgress(RESTORE_BOOKMARKS_DIALOG);
				return;	
			case BACKUP_SETTINGS_DIALOG:
				backupSettingsDialog.setProgress(BACKUP_SETTINGS_DIALOG);
				return;	
			case RESTORE_SETTINGS_DIALOG:
				restoreSettingsDialog.setProgress(RESTORE_SETTINGS_DIALOG);
				return;	
			case BACKUP_APNS_DIALOG:
				backupApnsDialog.setProgress(BACKUP_APNS_DIALOG);
				return;	
			case RESTORE_APNS_DIALOG:
				restoreApnsDialog.setProgress(RESTORE_APNS_DIALOG);
				return;	
			case BACKUP_USER_DICTIONARY_DIALOG:
				backupUserDictionaryDialog.setProgress(BACKUP_USER_DICTIONARY_DIALOG);
				return;	
			case RESTORE_USER_DICTIONARY_DIALOG:
				restoreUserDictionaryDialog.setProgress(RESTORE_USER_DICTIONARY_DIALOG);
				return;	
			case BACKUP_CALENDARS_DIALOG:
				backupCalendarsDialog.setProgress(BACKUP_CALENDARS_DIALOG);
				return;	
			case RESTORE_CALENDARS_DIALOG:
				restoreCalendarsDialog.setProgress(RESTORE_CALENDARS_DIALOG);
				return;	
			case BACKUP_APNS_PREFERRED_DIALOG:
				backupApnsPreferredDialog.setProgress(BACKUP_APNS_PREFERRED_DIALOG);
				return;	
			case RESTORE_APNS_PREFERRED_DIALOG:
				restoreApnsPreferredDialog.setProgress(RESTORE_APNS_PREFERRED_DIALOG);
				return;	
			case BACKUP_WIFI_DIALOG:
				backupWifiDialog.setProgress(BACKUP_WIFI_DIALOG);
				return;	
			case RESTORE_WIFI_DIALOG:
				restoreWifiDialog.setProgress(RESTORE_WIFI_DIALOG);
				return;	
			case BACKUP_SECURE_SETTINGS_DIALOG:
				backupSecureSettingsDialog.setProgress(BACKUP_SECURE_SETTINGS_DIALOG);
				return;	
			case RESTORE_SECURE_SETTINGS_DIALOG:
				restoreSecureSettingsDialog.setProgress(RESTORE_SECURE_SETTINGS_DIALOG);
				return;	
			case BACKUP_APPS_DIALOG:
				backupAppsDialog.setProgress(BACKUP_APPS_DIALOG);
				return;	
			case RESTORE_APPS_DIALOG:
				restoreAppsDialog.setProgress(RESTORE_APPS_DIALOG);
				return;	
			case BACKUP_APPS_DATA_DIALOG:
				backupAppsDataDialog.setProgress(BACKUP_APPS_DATA_DIALOG);
				return;	
			case RESTORE_APPS_DATA_DIALOG:
				restoreAppsDataDialog.setProgress(RESTORE_APPS_DATA_DIALOG);
				return;	
			case UPLOAD_TO_ORANGE_CLOUD_DIALOG:
				uploadToOrangeCloudDialog.setProgress(UPLOAD_TO_ORANGE_CLOUD_DIALOG);
				return;	
			case BACKUP_APPS_LIST_DIALOG:
				backupAppsListDialog.setProgress(BACKUP_APPS_LIST_DIALOG);
				return;	
			case RESTORE_APPS_LIST_DIALOG:
				restoreAppsListDialog.setProgress(RESTORE_APPS_LIST_DIALOG);
				return;	
		}
	}
}
