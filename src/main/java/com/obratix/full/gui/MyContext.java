/*
 * Holds the mutable state that the GUI shares: run flags, permission flags, the apps chosen for
 * backup, per-category item counts, the root shell process with its streams, cloud service handles
 * with their file listings, backup format versions and accumulated error text. Nearly every member
 * is a plain getter or setter, so a value changes only when a caller sets it; the constructor,
 * clearVersion and appendErrors are the exceptions. Instances are made with the no-argument
 * constructor and then filled in by callers through the setters. There is no locking, and nothing
 * here checks one field against another.
 */
package com.obratix.full.gui;

import com.obratix.full.cloud.dropbox.DropboxManager;
import com.obratix.full.cloud.onedrive.OneDriveStorage;
import com.dropbox.core.v2.files.Metadata;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * A new instance starts with backup true and stop false, every other flag false, every count and
 * version zero, and every reference field null except selectedAppsLabels, which starts as an empty
 * list.
 */
public class MyContext {

	/**
	 * Starts false here, but the constructor sets it to true, so every new instance begins with
	 * backup set; after that only setBackup changes it.
	 */
	private boolean backup = false;
	private boolean appsData = false;
	/**
	 * The constructor also writes false here, the same value as this initializer.
	 */
	private boolean stop = false;
	private boolean rooted = false;
	private boolean noAdsSubsription = false;
	private boolean storageError = false;
	
	// permissions
	private boolean permReadContacts = false;
	/**
	 * Each permission flag is stored exactly as given; this class never queries the platform, so a
	 * flag stays false until a caller sets it.
	 */
	private boolean permWriteContacts = false;
	private boolean permReadCallLog = false;
	private boolean permWriteCallLog = false;
	private boolean permReadSms = false;
	private boolean permReadCalendar = false;
	private boolean permWriteCalendar = false;
	private boolean permReadFile = false;
	private boolean permWriteFile = false;
	private boolean permReadPhoneState = false;
	
	// content provider
	private boolean contentProviderOn = false;
	private boolean telephony = false;
	
	// selected apps
	private String[] selectedApps = null;
	/**
	 * Stays null until setSelectedAppsPackages is called, and that setter does not compare its
	 * length with selectedApps.
	 */
	private String[] selectedAppsPackages = null;
	/**
	 * The array setters do not touch the changed flags, so a caller that replaces a selection must
	 * also set the matching flag itself.
	 */
	private boolean selectedAppsChanged = false;
	private String[] selectedAppsData = null;
	private String[] selectedAppsDataPackages = null;
	private boolean selectedAppsDataChanged = false;
	/**
	 * Unlike the arrays above, this starts as an empty list, so getSelectedAppsLabels returns a
	 * non-null list until setSelectedAppsLabels passes something else.
	 */
	private ArrayList<AppLabelItem> selectedAppsLabels = new ArrayList<AppLabelItem>();
	
	// backup counts
	private int contactsMax = 0;
	/**
	 * The counts start at zero and clearVersion does not reset them; each keeps its last set value
	 * until its setter runs again.
	 */
	private int contactsGroupMax = 0;
	private int callsMax = 0;
	private int smsMax = 0;
	private int mmsMax = 0;
	private int bookmarksMax = 0;
	private int settingsMax = 0;
	private int apnsMax = 0;
	private int apnsPreferredMax = 0;
	private int calendarsMax = 0;
	private int eventsMax = 0;
	private int wifiMax = 0;
	private int wordsMax = 0;
	private int secureSettingsMax = 0;
	private int appsMax = 0;
	
	// process variables
	private Process rootProcess;
	/**
	 * The three root streams are set separately from rootProcess; their setters do not tie them to
	 * that process, and nothing in this class opens or closes them.
	 */
	private DataOutputStream rootOutputStream;
	private DataInputStream rootInputStream;
	private DataInputStream rootErrorStream;
	/**
	 * Null until setErrors or appendErrors stores a value.
	 */
	private String errors;

	// Google Drive
	private Drive driveService;
	/**
	 * Each cloud listing stays null until its setter runs, and its getter then returns that same
	 * list object.
	 */
	private List<File> driveFiles;
	
	// Dropbox
	private List<Metadata> dropboxFiles;
	private DropboxManager dropboxUtils;
	
	// Onedrive
	private List<JSONObject> onedriveFiles;
	private OneDriveStorage onedriveUtils;

	/**
	 * These four versions are the only fields that clearVersion resets to zero.
	 */
	private int eventBackupVersion = 0;
	private int smsBackupVersion = 0;
	private int mmsBackupVersion = 0;
	private int contactsBackupVersion = 0;

	// constructor
	public MyContext() {
		// Goes through the setters rather than the fields; after this, backup is true and every
		// other field keeps its initializer.
		setBackup(true);
		setStop(false);
	}


	// getters + setters
	public int getEventBackupVersion() {
		return eventBackupVersion;
	}

	public void setEventBackupVersion(int eventBackupVersion) {
		this.eventBackupVersion = eventBackupVersion;
	}

	public int getSmsBackupVersion() {
		return smsBackupVersion;
	}

	public void setSmsBackupVersion(int smsBackupVersion) {
		this.smsBackupVersion = smsBackupVersion;
	}

	public int getMmsBackupVersion() {
		return mmsBackupVersion;
	}

	public void setMmsBackupVersion(int mmsBackupVersion) {
		this.mmsBackupVersion = mmsBackupVersion;
	}

	public int getContactsBackupVersion() {
		return contactsBackupVersion;
	}

	public void setContactsBackupVersion(int contactsBackupVersion) {
		this.contactsBackupVersion = contactsBackupVersion;
	}

	/**
	 * Sets the four backup versions back to zero and leaves flags, counts, selections, streams and
	 * errors as they are.
	 */
	public void clearVersion() {
		eventBackupVersion = 0;
		smsBackupVersion = 0;
		mmsBackupVersion = 0;
		contactsBackupVersion = 0;
	}
	
	public String getErrors() {
		return errors;
	}

	public void setErrors(String errors) {
		this.errors = errors;
	}
	
	/**
	 * Concatenates with no separator: with errors null, appending "a" gives "a", then appending
	 * "b" gives "ab". A null argument is appended by StringBuilder as the text null.
	 */
	public void appendErrors(String errors) {
		StringBuilder sb = new StringBuilder();
		// isNotEmpty is false for null and for an empty string, so a null current value is skipped
		// rather than written out as text.
		if (StringUtils.isNotEmpty(this.errors)) {
			sb.append(this.errors);
		}
		sb.append(errors);
		this.errors = sb.toString();
	}
	
	
	public boolean isStorageError() {
		return storageError;
	}

	public void setStorageError(boolean storageError) {
		this.storageError = storageError;
	}

	public int getContactsMax() {
		return contactsMax;
	}
	
	public void setContactsMax(int contactsMax) {
		this.contactsMax = contactsMax;
	}
	
	public int getContactsGroupMax() {
		return contactsGroupMax;
	}
	
	public void setContactsGroupMax(int contactsGroupMax) {
		this.contactsGroupMax = contactsGroupMax;
	}

	public int getCallsMax() {
		return callsMax;
	}
	
	public void setCallsMax(int callsMax) {
		this.callsMax = callsMax;
	}
	
	public int getSmsMax() {
		return smsMax;
	}
	
	public void setSmsMax(int smsMax) {
		this.smsMax = smsMax;
	}
	
	public int getMmsMax() {
		return mmsMax;
	}
	
	public void setMmsMax(int mmsMax) {
		this.mmsMax = mmsMax;
	}

	
	public int getBookmarksMax() {
		return bookmarksMax;
	}
	
	public void setBookmarksMax(int bookmarksMax) {
		this.bookmarksMax = bookmarksMax;
	}

	public int getSettingsMax() {
		return settingsMax;
	}

	public void setSettingsMax(int settingsMax) {
		this.settingsMax = settingsMax;
	}

	public int getWordsMax() {
		return wordsMax;
	}

	public void setWordsMax(int wordsMax) {
		this.wordsMax = wordsMax;
	}
	
	public int getApnsMax() {
		return apnsMax;
	}

	public void setApnsMax(int apnsMax) {
		this.apnsMax = apnsMax;
	}
	
	public int getApnsPreferredMax() {
		return apnsPreferredMax;
	}

	public void setApnsPreferredMax(int apnsPreferredMax) {
		this.apnsPreferredMax = apnsPreferredMax;
	}
	
	public int getCalendarsMax() {
		return calendarsMax;
	}

	public void setCalendarsMax(int calendarsMax) {
		this.calendarsMax = calendarsMax;
	}
	
	public int getEventsMax() {
		return eventsMax;
	}

	public void setEventsMax(int eventsMax) {
		this.eventsMax = eventsMax;
	}
	
	public int getWifiMax() {
		return wifiMax;
	}

	public void setWifiMax(int wifiMax) {
		this.wifiMax = wifiMax;
	}
	
	public Process getRootProcess() {
		return rootProcess;
	}

	public void setRootProcess(Process rootProcess) {
		this.rootProcess = rootProcess;
	}

	public DataOutputStream getRootOutputStream() {
		return rootOutputStream;
	}

	public void setRootOutputStream(DataOutputStream rootOutputStream) {
		this.rootOutputStream = rootOutputStream;
	}

	public DataInputStream getRootInputStream() {
		return rootInputStream;
	}

	public void setRootInputStream(DataInputStream rootInputStream) {
		this.rootInputStream = rootInputStream;
	}

	public DataInputStream getRootErrorStream() {
		return rootErrorStream;
	}

	public void setRootErrorStream(DataInputStream rootErrorStream) {
		this.rootErrorStream = rootErrorStream;
	}

	public int getSecureSettingsMax() {
		return secureSettingsMax;
	}

	public void setSecureSettingsMax(int secureSettingsMax) {
		this.secureSettingsMax = secureSettingsMax;
	}

	/**
	 * Returns the stored array itself, so writes to its elements change the selection that this
	 * object shares.
	 */
	public String[] getSelectedApps() {
		return selectedApps;
	}

	public void setSelectedApps(String[] selectedApps) {
		this.selectedApps = selectedApps;
	}

	public String[] getSelectedAppsPackages() {
		return selectedAppsPackages;
	}

	public void setSelectedAppsPackages(String[] selectedAppsPackages) {
		this.selectedAppsPackages = selectedAppsPackages;
	}
	
	public int getAppsMax() {
		return appsMax;
	}

	public void setAppsMax(int appsMax) {
		this.appsMax = appsMax;
	}

	public boolean isBackup() {
		return backup;
	}

	public void setBackup(boolean backup) {
		this.backup = backup;
	}

	public boolean isSelectedAppsChanged() {
		return selectedAppsChanged;
	}

	public void setSelectedAppsChanged(boolean selectedAppsChanged) {
		this.selectedAppsChanged = selectedAppsChanged;
	}

	public List<File> getDriveFiles() {
		return driveFiles;
	}

	public void setDriveFiles(List<File> driveFiles) {
		this.driveFiles = driveFiles;
	}

	public Drive getDriveService() {
		return driveService;
	}

	public void setDriveService(Drive driveService) {
		this.driveService = driveService;
	}

	public List<Metadata> getDropboxFiles() {
		return dropboxFiles;
	}

	public void setDropboxFiles(List<Metadata> dropboxFiles) {
		this.dropboxFiles = dropboxFiles;
	}
	
	public DropboxManager getDropboxUtils() {
		return dropboxUtils;
	}

	public void setDropboxUtils(DropboxManager dropboxUtils) {
		this.dropboxUtils = dropboxUtils;
	}

	/**
	 * Declared among the accessors; like the other reference fields it is null until its setter
	 * runs.
	 */
	private String defaultSmsApp;
	public String getDefaultSmsApp() {
		return defaultSmsApp;
	}

	public void setDefaultSmsApp(String defaultSmsApp) {
		this.defaultSmsApp = defaultSmsApp;
	}

	public boolean isNoAdsSubsription() {
		return noAdsSubsription;
	}

	public void setNoAdsSubsription(boolean noAdsSubsription) {
		this.noAdsSubsription = noAdsSubsription;
	}
	
	public List<JSONObject> getOnedriveFiles() {
		return onedriveFiles;
	}

	public void setOnedriveFiles(List<JSONObject> onedriveFiles) {
		this.onedriveFiles = onedriveFiles;
	}
	
	public OneDriveStorage getOnedriveUtils() {
		return onedriveUtils;
	}

	public void setOnedriveUtils(OneDriveStorage onedriveUtils) {
		this.onedriveUtils = onedriveUtils;
	}

	public boolean isAppsData() {
		return appsData;
	}

	public void setAppsData(boolean appsData) {
		this.appsData = appsData;
	}

	public boolean isSelectedAppsDataChanged() {
		return selectedAppsDataChanged;
	}

	public void setSelectedAppsDataChanged(boolean selectedAppsDataChanged) {
		this.selectedAppsDataChanged = selectedAppsDataChanged;
	}

	public String[] getSelectedAppsData() {
		return selectedAppsData;
	}

	public void setSelectedAppsData(String[] selectedAppsData) {
		this.selectedAppsData = selectedAppsData;
	}

	public String[] getSelectedAppsDataPackages() {
		return selectedAppsDataPackages;
	}

	public void setSelectedAppsDataPackages(String[] selectedAppsDataPackages) {
		this.selectedAppsDataPackages = selectedAppsDataPackages;
	}

	public boolean isRooted() {
		return rooted;
	}

	public void setRooted(boolean rooted) {
		this.rooted = rooted;
	}

	/**
	 * Returns the live list, so adding to it changes the shared selection without calling the
	 * setter.
	 */
	public ArrayList<AppLabelItem> getSelectedAppsLabels() {
		return selectedAppsLabels;
	}

	/**
	 * Replaces the list reference; passing null makes the getter return null from then on.
	 */
	public void setSelectedAppsLabels(ArrayList<AppLabelItem> selectedAppsLabels) {
		this.selectedAppsLabels = selectedAppsLabels;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public boolean isPermReadContacts() {
		return permReadContacts;
	}

	public void setPermReadContacts(boolean permReadContacts) {
		this.permReadContacts = permReadContacts;
	}

	public boolean isPermWriteContacts() {
		return permWriteContacts;
	}

	public void setPermWriteContacts(boolean permWriteContacts) {
		this.permWriteContacts = permWriteContacts;
	}

	public boolean isPermReadCallLog() {
		return permReadCallLog;
	}

	public void setPermReadCallLog(boolean permReadCallLog) {
		this.permReadCallLog = permReadCallLog;
	}

	public boolean isPermWriteCallLog() {
		return permWriteCallLog;
	}

	public void setPermWriteCallLog(boolean permWriteCallLog) {
		this.permWriteCallLog = permWriteCallLog;
	}

	public boolean isPermReadSms() {
		return permReadSms;
	}

	public void setPermReadSms(boolean permReadSms) {
		this.permReadSms = permReadSms;
	}

	public boolean isPermReadCalendar() {
		return permReadCalendar;
	}

	public void setPermReadCalendar(boolean permReadCalendar) {
		this.permReadCalendar = permReadCalendar;
	}

	public boolean isPermWriteCalendar() {
		return permWriteCalendar;
	}

	public void setPermWriteCalendar(boolean permWriteCalendar) {
		this.permWriteCalendar = permWriteCalendar;
	}

	public boolean isPermReadFile() {
		return permReadFile;
	}

	public void setPermReadFile(boolean permReadFile) {
		this.permReadFile = permReadFile;
	}

	public boolean isPermWriteFile() {
		return permWriteFile;
	}

	public void setPermWriteFile(boolean permWriteFile) {
		this.permWriteFile = permWriteFile;
	}
	
	public boolean isPermReadPhoneState() {
		return permReadPhoneState;
	}

	public void setPermReadPhoneState(boolean permReadPhoneState) {
		this.permReadPhoneState = permReadPhoneState;
	}
	
	public boolean isContentProviderOn() {
		return contentProviderOn;
	}


	public void setContentProviderOn(boolean contentProviderOn) {
		this.contentProviderOn = contentProviderOn;
	}


	public boolean isTelephony() {
		return telephony;
	}


	public void setTelephony(boolean telephony) {
		this.telephony = telephony;
	}

}
