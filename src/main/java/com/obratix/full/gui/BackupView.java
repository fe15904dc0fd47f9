/*
 * Shows the screen where the user picks which data categories to back up or restore, then starts
 * the run. onCreate reads the mode from the intent and probes telephony, root, the stored provider
 * flag and runtime permissions. It then builds one LabelItem per category and shows them in a
 * multi-choice list. The start button, after directory and platform checks, goes to startBackup or
 * startRestore. Both call setFlags, which copies each item's selection into the outgoing intent
 * and fills app lists held in BYMApplication, whose state is shared with other screens.
 */
package com.obratix.full.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.obratix.full.R;
import com.obratix.full.cloud.drive.DriveActivity;
import com.obratix.full.cloud.dropbox.DropboxActivity;
import com.obratix.full.cloud.onedrive.OneDriveActivity;
import com.stericson.roottools.b;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import unnamed.AppUtils;
import unnamed.BackupUtils;
import unnamed.ContactSources;

/**
 * The boolean fields hold one state per category. They start true (bookmarks false), are
 * overwritten from intent extras in restore mode, and are narrowed by permission and device checks
 * before the list items are built.
 */
public class BackupView extends Activity {

	LabelItemAdapter adapter;
	ListView listView;
	Button startBtn;

	/**
	 * True for a backup run and false for a restore preview; it picks the layout and row layout,
	 * whether defaults are loaded or saved, and whether startBackup or startRestore runs.
	 */
	boolean backup = true;
	Bundle extras;
	/**
	 * Set by setFlags when the "settings" item is selected, and read by startRestore right after
	 * that call to decide whether the write-settings permission must be checked.
	 */
	private boolean settingsBackup = false;

	private boolean contacts = true;
	private boolean callLog = true;
	boolean sms = true;
	private boolean bookmarks = false;
	private boolean apns = true;
	private boolean settings = true;
	private boolean words = true;
	private boolean calendar = true;
	private boolean wifi = true;
	private boolean secureSettings = true;
	private boolean apps = true;
	private boolean appsData = true;
	private boolean appsList = true;

	ArrayList<LabelItem> labelItems;

	/**
	 * Parallel to listStringIds: index i gives both the item key and its label. The keys also
	 * serve as intent extra names in setFlags and are matched by saveDefaults, so a key cannot be
	 * renamed in one place only.
	 */
	String[] backupOptions = { "contacts", "callLog", "sms", "words",
			"settings", "apns", "calendar", "wifi", "secure",
			"apps_list_backup", "apps", "apps_data" };
	int[] listStringIds = { R.string.contacts, R.string.call_log,
			R.string.sms, R.string.words, R.string.settings, R.string.apns,
			R.string.calendar, R.string.wifi, R.string.secureSettings,
			R.string.appsList, R.string.apps, R.string.appsData };

	/**
	 * Per-category defaults for a backup run. loadDefaults overwrites them from preferences unless
	 * the user turned defaults off, in which case these starting values stay.
	 */
	private boolean contactsDefaults = true;
	private boolean callLogDefaults = true;
	private boolean smsDefaults = true;
	private boolean bookmarksDefaults = false;
	private boolean apnsDefaults = true;
	private boolean settingsDefaults = true;
	private boolean wordsDefaults = true;
	private boolean calendarDefaults = true;
	private boolean wifiDefaults = true;
	private boolean secureSettingsDefaults = true;
	private boolean appsListDefaults = true;

	/**
	 * Device-capability gates, combined with the per-category flags when the list items are built.
	 */
	private boolean apnsEnabled = true;
	private boolean secureSettingsEnabled = true;
	private boolean hardwareTelephonyEnabled = true;

	private boolean rootAccess = false;
	private boolean providerOK = true;
	private Button menuBtn;
	private SharedPreferences sharedPreferences;
	private CheckBox chkAllNone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Clears app selections left from an earlier visit, so the apps items start from "nothing
		// picked" and setFlags or loadDefaultsApps can fill them.
		BYMApplication.getMyContext().setSelectedApps(null);
		BYMApplication.getMyContext().setSelectedAppsPackages(null);
		BYMApplication.getMyContext().setBackup(true);

		extras = getIntent().getExtras();

		if (extras != null) {
			// A missing "backup" extra yields false, so any extras bundle without it opens the
			// restore preview.
			backup = extras.getBoolean("backup");
			BYMApplication.getMyContext().setBackup(backup);
		}

		// The RTL flag picks a mirrored layout for both the screen and its rows.
		final boolean isArabic = BackupUtils.isArabicLocale();

		if (backup) {
			if (!isArabic) {
				setContentView(R.layout.backup_fragment);
			} else {
				setContentView(R.layout.backup_fragment_rtl);
			}
		} else {
			if (!isArabic) {
				setContentView(R.layout.backup_fragment_preview);
			} else {
				setContentView(R.layout.backup_fragment_preview_rtl);
			}

		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		startBtn = findViewById(R.id.startbutton);
		listView = findViewById(R.id.optionslist);

		sharedPreferences = BackupUtils.getActivityPreferences(this);

		// Must run before the permission and item-building steps, because it replaces the category
		// flags with what the intent says is present in the backup.
		if (!backup)
			prepareRestoreView();

		PackageManager manager = getPackageManager();
		hardwareTelephonyEnabled = manager
				.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

		// When the telephony feature is not declared, a SIM that is present and known also counts
		// as telephony. For example, a tablet reporting SIM_STATE_READY ends up true, while
		// SIM_STATE_ABSENT leaves it false.
		if (!hardwareTelephonyEnabled) {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				hardwareTelephonyEnabled = (TelephonyManager.SIM_STATE_UNKNOWN != telephonyManager
						.getSimState() && TelephonyManager.SIM_STATE_ABSENT != telephonyManager
						.getSimState());
			}
		}

		BackupUtils.writeLog("Detecting hardwareTelephony: "
				+ hardwareTelephonyEnabled);

		// Debuggable builds where BackupUtils reports a matching network operator are forced to
		// count as having telephony.
		if (BackupUtils.isDebuggable(BackupView.this)) {
			if (BackupUtils.isNetworkOperatorAndroid(BackupView.this)) {
				hardwareTelephonyEnabled = true;
			}
		}

		BYMApplication.getMyContext().setTelephony(hardwareTelephonyEnabled);
		rootAccess = BackupUtils.isPreferenceTrue(sharedPreferences,
				"root_access");
		BYMApplication.getMyContext().setRooted(rootAccess);
		providerOK = BackupUtils.isPreferenceTrue(sharedPreferences, "bym_cp");

		// The root flag stored in preferences is only updated here. rootAccess for this launch
		// stays false, so the wifi and apps_data items remain disabled until the screen is created
		// again, hence the restart notice.
		if (!rootAccess && b.h()) {
			BackupUtils.setPreferenceBoolean(sharedPreferences, "root_access",
					true);
			BackupUtils.showAlertDialogStrings(BackupView.this,
					getString(R.string.information),
					getString(R.string.restartNeeded));
		}

		// Without the stored provider flag, APNs are turned off for restore on Android 4.0 and up,
		// and for both modes on Android 4.2 and up.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && !backup && !providerOK) {
			apnsEnabled = false;
		}
		// android 4.2 or newer
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && !providerOK) {
			apnsEnabled = false;
		}
		// Secure settings are turned off only for a restore without the provider flag; a backup
		// keeps them.
		if (!backup && !providerOK) {
			secureSettingsEnabled = false;
		}

		if (backup) {
			loadDefaults();
		}

		// On Android 6 and up, a backup enables contacts, call log and calendar only when both
		// read and write are granted, and SMS only with read. A restore only narrows flags that
		// are already true, so a category missing from the backup stays off even when permission
		// exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (backup) {
				contacts = BYMApplication.getMyContext().isPermReadContacts()
						&& BYMApplication.getMyContext().isPermWriteContacts();
				callLog = BYMApplication.getMyContext().isPermReadCallLog()
						&& BYMApplication.getMyContext().isPermWriteCallLog();
				calendar = BYMApplication.getMyContext().isPermReadCalendar()
						&& BYMApplication.getMyContext().isPermWriteCalendar();
				sms = BYMApplication.getMyContext().isPermReadSms();
			} else {
				if (contacts) {
					contacts = BYMApplication.getMyContext()
							.isPermReadContacts()
							&& BYMApplication.getMyContext()
									.isPermWriteContacts();
				}
				if (callLog) {
					callLog = BYMApplication.getMyContext().isPermReadCallLog()
							&& BYMApplication.getMyContext()
									.isPermWriteCallLog();
				}
				if (calendar) {
					calendar = BYMApplication.getMyContext()
							.isPermReadCalendar()
							&& BYMApplication.getMyContext()
									.isPermWriteCalendar();
				}
				if (sms) {
					sms = BYMApplication.getMyContext().isPermReadSms();
				}
			}
		}

		// Each item gets its key, its label and three flags. The first two combine the category
		// flag with the device gates, and the second also adds the loaded default; the last is
		// category && !backup. For example, on a device without telephony the call-log item gets
		// false for the first two flags, but in restore mode its last flag is still true when the
		// backup holds call logs.
		labelItems = new ArrayList<LabelItem>();

		labelItems.add(new LabelItem(backupOptions[0],
				getResources().getString(listStringIds[0]), contacts, contacts
						&& contactsDefaults, contacts && !backup));
		labelItems
				.add(new LabelItem(backupOptions[1], getResources().getString(
						listStringIds[1]), callLog && hardwareTelephonyEnabled,
						callLog && callLogDefaults && hardwareTelephonyEnabled,
						callLog && !backup));
		labelItems.add(new LabelItem(backupOptions[2], getResources()
				.getString(listStringIds[2]), sms && hardwareTelephonyEnabled,
				sms && smsDefaults && hardwareTelephonyEnabled, sms && !backup));
		labelItems.add(new LabelItem(backupOptions[3], getResources()
				.getString(listStringIds[3]), words, words && wordsDefaults,
				words && !backup));
		labelItems
				.add(new LabelItem(backupOptions[4], getResources().getString(
						listStringIds[4]), settings, settings
						&& settingsDefaults, settings && !backup));
		labelItems.add(new LabelItem(backupOptions[5], getResources()
				.getString(listStringIds[5]), apns && apnsEnabled
				&& hardwareTelephonyEnabled, apns && apnsDefaults
				&& apnsEnabled && hardwareTelephonyEnabled, apns && !backup));
		labelItems.add(new LabelItem(backupOptions[6], getResources()
				.getString(listStringIds[6]), calendar, calendar
				&& calendarDefaults, calendar && !backup));
		labelItems
				.add(new LabelItem(backupOptions[7], getResources().getString(
						listStringIds[7]), rootAccess && wifi, rootAccess
						&& wifi && wifiDefaults, wifi && !backup));
		labelItems.add(new LabelItem(backupOptions[8], getResources().getString(
				listStringIds[8]), secureSettings && secureSettingsEnabled,
				secureSettings && secureSettingsEnabled
						&& secureSettingsDefaults, secureSettings && !backup));
		// The three app items ignore the stored defaults; their selection equals their
		// availability, and apps_data also requires root.
		labelItems
				.add(new LabelItem(backupOptions[9], getResources().getString(
						listStringIds[9]), appsList, appsList, appsList
						&& !backup));
		labelItems.add(new LabelItem(backupOptions[10], getResources()
				.getString(listStringIds[10]), apps, apps, apps && !backup));
		labelItems.add(new LabelItem(backupOptions[11], getResources()
				.getString(listStringIds[11]), rootAccess && appsData,
				rootAccess && appsData, appsData && !backup));

		if (backup) {
			// not rtl
			if (!isArabic) {
				adapter = new LabelItemAdapter(this, R.layout.backuptabrow,
						labelItems, rootAccess);
			} else {
				adapter = new LabelItemAdapter(this, R.layout.backuptabrow_rtl,
						labelItems, rootAccess);
			}
		} else {
			// not rtl
			if (!isArabic) {
				adapter = new LabelItemAdapter(this,
						R.layout.backuppreviewtabrow, labelItems, rootAccess);
			} else {
				adapter = new LabelItemAdapter(this,
						R.layout.backuppreviewtabrow_rtl, labelItems,
						rootAccess);
			}
		}

		// CHOICE_MODE_MULTIPLE lets several categories be ticked at once; the selection itself is
		// kept in the LabelItem objects returned by adapter.getData().
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(adapter);

		startBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// On Android 7 and newer, a run with contacts selected stops with an error dialog
				// when ContactSources reports its special contacts source for this activity.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
					ArrayList<LabelItem> labels = adapter.getData();

					if (BackupUtils.hasSelectedContacts(labels) && ContactSources.forActivity(BackupView.this).hasHtcContacts()) {

						BackupUtils.showAlertDialogResource(BackupView.this, R.string.error, R.string.android7HtcContactsError);

						return;
					}
				}
				
				// The button is disabled for 1000 ms to absorb repeated taps. The early returns
				// above leave it enabled because they happen before this step.
				startBtn.setEnabled(false);

				// re-enable the button after a second
				final Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								startBtn.setEnabled(true);

							}
						});

					}
				}, 1000);

				// The sms field is refreshed from the current list selection, so the
				// default-SMS-app check below only applies when SMS is actually ticked.
				for (LabelItem labelItem : adapter.getData()) {
					if ("sms".equals(labelItem.key))
						sms = labelItem.selected;
				}

				String workingDirectory = BackupUtils
						.getWorkingDirectory(BackupView.this);

				BackupUtils.writeLog("Backup/Restore working directory: "
						+ workingDirectory);

				boolean canWrite = BackupUtils.canWriteInDirectory(
						workingDirectory, BackupView.this);

				BackupUtils.writeLog("Backup/Restore working directory can write: " + canWrite);

				// Stops before any run when the working directory is not writable; the button is
				// re-enabled by the delayed task.
				if (!canWrite) {
					BackupUtils.showAlertDialogOk(BackupView.this, getString(R.string.error),
							getString(R.string.cantWriteInDirectoryWarn));
					return;
				}

				if (backup) {
					startBackup();
				} else {
					// On Android 4.4 and up, restoring SMS needs this app to be the default SMS
					// app. The current default is kept in BYMApplication, and the OK button only
					// asks to switch. In this branch startRestore is not called, so the user
					// starts the restore with another tap.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && sms) {

						String defaultSmsApp = BackupUtils
								.getDefaultSmsPackage(BackupView.this);
						final String packageName = AppUtils
								.getOwnPackageName(BackupView.this);
						BackupUtils.writeLog("defaultSmsApp: " + defaultSmsApp);
						BackupUtils.writeLog("packageName: " + packageName);

						if (!packageName.equals(defaultSmsApp)) {
							BYMApplication.getMyContext().setDefaultSmsApp(
									defaultSmsApp);
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									BackupView.this);

							alertDialog.setTitle(getResources().getString(
									R.string.warning));

							alertDialog.setMessage(getResources().getString(
									R.string.warnKitKatSmsMsg));
							alertDialog.setPositiveButton(getResources()
									.getString(android.R.string.ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {

											BackupUtils.changeDefaultSmsApp(packageName,
													BackupView.this);

										}
									});
							alertDialog.create().show();
						} else {
							startRestore();
						}
					} else {
						startRestore();
					}

				}
			}
		});

		if (menuBtn != null) {
			menuBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainActivity.getInstance().openOptionsMenu();
				}
			});
		}

		// The all/none box affects only enabled items, so categories unavailable on this device
		// are never ticked by it. notifyDataSetChanged then redraws the rows from the changed
		// LabelItems.
		chkAllNone = findViewById(R.id.chkAllNone);
		chkAllNone.setChecked(true);
		chkAllNone
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						for (LabelItem li : labelItems) {
							if (li.enabled) {
								li.selected = isChecked;
							}
						}

						ArrayAdapter<LabelItem> adapter = (ArrayAdapter<LabelItem>) listView
								.getAdapter();

						adapter.notifyDataSetChanged();

					}
				});

		sharedPreferences.getInt("run_counter", 0);

	}

	/**
	 * Coming back from another screen that edited the app selection: null means nothing was chosen
	 * yet and the apps item is kept, while an empty array unticks it. For example, length 0 gives
	 * appsSelected false, and the "apps" item is deselected before the list is redrawn.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		boolean appsSelected;
		String[] selectedApps = BYMApplication.getMyContext().getSelectedApps();

		if (selectedApps == null)
			appsSelected = true;
		else if (selectedApps.length == 0)
			appsSelected = false;
		else
			appsSelected = true;

		if (!appsSelected) {
			for (LabelItem li : labelItems) {
				if ("apps".equals(li.key)) {
					li.selected = appsSelected;
				}
			}
		}

		((ArrayAdapter<LabelItem>) listView.getAdapter())
				.notifyDataSetChanged();
	}

	/**
	 * Writes every item's selection into the intent under its key, and returns true if at least
	 * one item is selected. For example, all twelve unticked returns false, which runBackup
	 * reports as nothing selected. It also resets and sets settingsBackup, and for backups saves
	 * each item as the new default.
	 */
	final boolean setFlags(Intent intent, ArrayList<LabelItem> labelItems) {

		boolean threadNeeded = false;

		settingsBackup = false;

		for (LabelItem labelItem : labelItems) {

			intent.putExtra(labelItem.key, labelItem.selected);

			if ("settings".equals(labelItem.key) && labelItem.selected) {
				settingsBackup = true;
			}
			// When apps are selected but no list was chosen, a backup uses every third-party app
			// and a restore loads the list with AppUtils.loadSelectedApps. The resulting array
			// goes into the "apps_list" extra.
			if (labelItem.selected && labelItem.enabled
					&& "apps".equals(labelItem.key)) {
				if (BYMApplication.getMyContext().getSelectedApps() == null
						|| BYMApplication.getMyContext().getSelectedApps().length == 0) {
					if (backup) {
						BYMApplication.getMyContext().setSelectedApps(AppUtils
								.getThirdPartySourceDirs(this));
						BYMApplication.getMyContext().setSelectedAppsPackages(AppUtils
								.getThirdPartyPackageArray(this));
					} else {
						AppUtils.loadSelectedApps(this, false);
					}

					BackupUtils.writeLog("No apps selected setting apps from all");
				}

				intent.putExtra("apps_list", BYMApplication.getMyContext().getSelectedApps());
			}

			// Same fallback as apps, but for the app-data selection held separately in
			// BYMApplication, sent as "apps_data_list".
			if (labelItem.selected && labelItem.enabled
					&& "apps_data".equals(labelItem.key)) {
				if (BYMApplication.getMyContext().getSelectedAppsData() == null
						|| BYMApplication.getMyContext().getSelectedAppsData().length == 0) {
					if (backup) {
						BYMApplication.getMyContext().setSelectedAppsData(AppUtils
								.getThirdPartySourceDirs(this));
						BYMApplication.getMyContext().setSelectedAppsDataPackages(AppUtils
								.getThirdPartyPackageArray(this));
					} else {
						AppUtils.loadSelectedApps(this, true);
					}
					BackupUtils.writeLog("No apps data selected setting apps data from all");
				}
				intent.putExtra("apps_data_list",
						BYMApplication.getMyContext().getSelectedAppsData());
			}

			// Only a backup run saves the backup defaults.
			if (backup) saveDefaults(labelItem);

			if (labelItem.selected) {
				threadNeeded = true;
			}

		}

		return threadNeeded;
	}

	/**
	 * The on/off switch comes from the default preferences, while the per-category values come
	 * from this activity's preferences. A missing key reads as true.
	 */
	private void loadDefaults() {
		SharedPreferences defaultSharedPreferences = BackupUtils
				.getDefaultPreferences(this);

		boolean useDefaults = BackupUtils.getPreferenceBoolean(
				defaultSharedPreferences, "default_backup_options", true);

		if (!useDefaults) {
			return;
		}

		contactsDefaults = BackupUtils.getPreferenceBoolean(sharedPreferences,
				"default_contacts", true);

		callLogDefaults = BackupUtils.getPreferenceBoolean(sharedPreferences,
				"default_calllogs", true);

		smsDefaults = BackupUtils.getPreferenceBoolean(sharedPreferences,
				"default_smses", true);

		bookmarksDefaults = false;

		apnsDefaults = BackupUtils.getPreferenceBoolean(sharedPreferences,
				"default_apns", true);

		settingsDefaults = BackupUtils.getPreferenceBoolean(sharedPreferences,
				"default_settings", true);

		wordsDefaults = BackupUtils.getPreferenceBoolean(sharedPreferences,
				"default_words", true);

		calendarDefaults = BackupUtils.getPreferenceBoolean(sharedPreferences,
				"default_calendar", true);

		wifiDefaults = BackupUtils.getPreferenceBoolean(sharedPreferences,
				"default_wifi", true);

		secureSettingsDefaults = BackupUtils.getPreferenceBoolean(
				sharedPreferences, "default_secure_settings", true);

		// The app package selection is loaded even though the app items ignore the *Defaults
		// fields.
		loadDefaultsApps();
	}

	/**
	 * Each matching key writes one preference. The app selections are saved on every call while
	 * the apps or appsData fields are true, so one setFlags pass saves them once per item.
	 */
	private void saveDefaults(LabelItem labelItem) {
		if ("contacts".equals(labelItem.key))
			BackupUtils.setPreferenceBoolean(sharedPreferences,
					"default_contacts", labelItem.selected);
		if ("callLog".equals(labelItem.key))
			BackupUtils.setPreferenceBoolean(sharedPreferences,
					"default_calllogs", labelItem.selected);
		if ("sms".equals(labelItem.key))
			BackupUtils.setPreferenceBoolean(sharedPreferences,
					"default_smses", labelItem.selected);
		if ("bookmarks".equals(labelItem.key))
			BackupUtils.setPreferenceBoolean(sharedPreferences,
					"default_bookmarks", labelItem.selected);
		if ("apns".equals(labelItem.key))
			BackupUtils.setPreferenceBoolean(sharedPreferences, "default_apns",
					labelItem.selected);
		if ("settings".equals(labelItem.key))
			BackupUtils.setPreferenceBoolean(sharedPreferences,
					"default_settings", labelItem.selected);
		if ("words".equals(labelItem.key))
			BackupUtils.setPreferenceBoolean(sharedPreferences,
					"default_words", labelItem.selected);
		if ("calendar".equals(labelItem.key))
			BackupUtils.setPreferenceBoolean(sharedPreferences,
					"default_calendar", labelItem.selected);
		if ("wifi".equals(labelItem.key))
			BackupUtils.setPreferenceBoolean(sharedPreferences,
					"default_wifi", labelItem.selected);
		if ("secure".equals(labelItem.key))
			BackupUtils.setPreferenceBoolean(sharedPreferences,
					"default_secure_settings", labelItem.selected);
		if ("apps_list_backup".equals(labelItem.key))
			BackupUtils.setPreferenceBoolean(sharedPreferences,
					"default_apps_list", labelItem.selected);

		if (apps) {
			AppUtils.saveSelectedApps(sharedPreferences, false);
		}

		if (appsData) {
			AppUtils.saveSelectedApps(sharedPreferences, true);
		}
	}

	/**
	 * Below API 9 the packages come from a string set. Otherwise they come from one string joined
	 * by "<;>", so "a.b<;>c.d" becomes {"a.b", "c.d"}. An empty or missing string leaves the
	 * selection null as set in onCreate.
	 */
	private void loadDefaultsApps() {
		// before API 9
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			Set<String> packageSet = BackupUtils.getPreferenceStringSet(
					sharedPreferences, "apps_list");

			List<String> packageList = new ArrayList<String>();
			// The loop assumes BackupUtils returns a non-null set for "apps_list".
			for (String pkgName : packageSet) {
				packageList.add(pkgName);
			}

			BYMApplication.getMyContext().setSelectedAppsPackages(
					(String[]) packageList.toArray(new String[packageList
							.size()]));

		} else {
			// API 9 and newer
			String packageListString = BackupUtils.getPreferenceString(
					sharedPreferences, "apps_list_old");
			if (!StringUtils.isEmpty(packageListString)) {
				String[] packageList = packageListString.split("<;>");
				BYMApplication.getMyContext()
						.setSelectedAppsPackages(packageList);
			}
		}
	}

	/**
	 * Each category flag comes from the extras; getBoolean returns false for a missing key, so a
	 * category absent from the extras is treated as not in the backup.
	 */
	private void prepareRestoreView() {
		setTitle(getResources().getString(R.string.restore));
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			contacts = extras.getBoolean("contacts");
			callLog = extras.getBoolean("callLog");
			sms = extras.getBoolean("sms");
			bookmarks = false;
			apns = extras.getBoolean("apns");
			settings = extras.getBoolean("settings");
			words = extras.getBoolean("words");
			calendar = extras.getBoolean("calendar");
			wifi = extras.getBoolean("wifi");
			secureSettings = extras.getBoolean("secure");
			appsList = extras.getBoolean("apps_list_backup");
			apps = extras.getBoolean("apps");
			appsData = extras.getBoolean("apps_data");

			// On Android 6 and up, restoring settings needs WRITE_SETTINGS. Without it, the system
			// screen for granting it is opened for this package; this screen keeps running beneath
			// it.
			if (settings && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
				BackupUtils.writeLog("android.permission.WRITE_SETTINGS: "
						+ android.provider.Settings.System.canWrite(this));
				// Check if we have Write Settings Permission
				boolean settingsCanWrite = android.provider.Settings.System
						.canWrite(this);
				if (!settingsCanWrite) {
					Intent intent = new Intent(
							android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:com.obratix.full"));
					startActivity(intent);
				}
			}

			// The app-restore warning is shown once: the preference is set before the dialog, so
			// later restores skip it.
			if (apps) {
				boolean warningShown = BackupUtils.isPreferenceTrue(
						sharedPreferences, "apps_restore_view");
				if (!warningShown) {
					BackupUtils.setPreferenceBoolean(sharedPreferences,
							"apps_restore_view", true);
					BackupUtils.showAlertDialogStrings(this,
							getResources().getString(R.string.warning),
							getResources().getString(R.string.warnAppRestoreView));
				}

			}
		}
	}

	/**
	 * The backup runs directly if the cloud warning was seen before or either auto upload is on.
	 * Otherwise a dialog offers three cloud activities, each started with backup=true and the
	 * current flags, and cancelling runs a local backup.
	 */
	final void startBackup() {
		SharedPreferences sharedPreferences = BackupUtils
				.getActivityPreferences(this);
		boolean driveUploadOk = BackupUtils
				.isDriveAutoUpload(sharedPreferences);
		boolean dropboxUploadOk = BackupUtils
				.isDropboxAutoUpload(sharedPreferences);

		boolean noCloudWarningShown = BackupUtils.getPreferenceBoolean(
				sharedPreferences, "noCloudWarning", false);

		if (noCloudWarningShown || driveUploadOk || dropboxUploadOk) {
			runBackup();
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

			alertDialog.setTitle(getResources().getString(R.string.warning));

			alertDialog.setMessage(getResources().getString(
					R.string.autoUploadNotConfigured));

			alertDialog.setCancelable(true);

			alertDialog.setPositiveButton( getResources().getString( R.string.driveLbl ),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(BackupView.this,
									DriveActivity.class);
							intent.putExtra("backup", true);
							ArrayList<LabelItem> labels = adapter.getData();
							setFlags(intent, labels);
							setNoCloudWarningShown();
							startActivity(intent);
						}
					});


			alertDialog.setNeutralButton( getResources().getString( R.string.dropboxLbl ),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(BackupView.this,
									DropboxActivity.class);
							intent.putExtra("backup", true);
							ArrayList<LabelItem> labels = adapter.getData();
							setFlags(intent, labels);
							setNoCloudWarningShown();
							startActivity(intent);
						}
					});


			alertDialog.setNegativeButton(getResources().getString(R.string.onedriveLbl),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(BackupView.this, OneDriveActivity.class);
							intent.putExtra("backup", true);
							ArrayList<LabelItem> labels = adapter.getData();
							setFlags(intent, labels);
							setNoCloudWarningShown();
							startActivity(intent);
						}
					});

			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					setNoCloudWarningShown();
					runBackup();
				}
			});

			alertDialog.show();
			// The flag is stored right after showing the dialog, so the dialog appears at most
			// once even if it is dismissed in a way that calls none of the listeners.
			setNoCloudWarningShown();

		}

	}

	/**
	 * Each of these helpers stores one true flag with commit(), which writes synchronously on the
	 * calling thread.
	 */
	private void setAppLimitedWarningShown() {
		SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
		prefsEditor.putBoolean("appLimitedWarning", true);
		prefsEditor.commit();
	}

	final void setNoCloudWarningShown() {
		SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
		prefsEditor.putBoolean("noCloudWarning", true);
		prefsEditor.commit();
	}

	private void setTranslationInfoShown() {
		SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
		prefsEditor.putBoolean("translationInfo", true);
		prefsEditor.commit();
	}

	private void setScreenAppInfoShown() {
		SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
		prefsEditor.putBoolean("screenAppInfo", true);
		prefsEditor.commit();
	}

	private void setBidAppInfoShown() {
		SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
		prefsEditor.putBoolean("bidAppInfo", true);
		prefsEditor.commit();
	}

	/**
	 * FileResultsView is started with backup=false and the selected flags. When settings are
	 * selected on Android 6 and up without WRITE_SETTINGS, only the permission screen opens and
	 * the restore is not started.
	 */
	final void startRestore() {

		Intent intent = new Intent(this, FileResultsView.class);
		intent.putExtra("backup", false);
		// setFlags must run first because it sets settingsBackup, which the branch below reads.
		setFlags(intent, adapter.getData());
		if (settingsBackup) {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				BackupUtils.writeLog("android.permission.WRITE_SETTINGS: "
						+ android.provider.Settings.System.canWrite(this));
				// Check if we have Write Settings Permission
				boolean settingsCanWrite = android.provider.Settings.System
						.canWrite(this);
				if (!settingsCanWrite) {
					Intent writeSettingsIntent = new Intent(
							android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
					writeSettingsIntent.setData(Uri.parse("package:com.obratix.full"));
					startActivity(writeSettingsIntent);
				} else {
					startActivity(intent);
				}
			} else {
				startActivity(intent);
			}
		} else {
			startActivity(intent);
		}
	}

	final void runBackup() {

		// The selected app paths and packages are logged before setFlags, so apps that setFlags
		// fills in as the all-apps fallback are not in this log.
		BackupUtils.writeLog("APPS");
		String[] appsList = BYMApplication.getMyContext().getSelectedApps();
		if (appsList != null) {
			for (String app : appsList) {
				BackupUtils.writeLog(app + ", ");
			}
		}
		appsList = BYMApplication.getMyContext().getSelectedAppsPackages();
		if (appsList != null) {
			for (String app : appsList) {
				BackupUtils.writeLog(app + ", ");
			}
		}

		Intent intent = new Intent(this, FileResultsView.class);
		intent.putExtra("backup", true);

		// setFlags returns false only when no item is selected; then an error is shown instead of
		// starting FileResultsView.
		boolean isNotEmpty = setFlags(intent, adapter.getData());
		if (!isNotEmpty) {
			BackupUtils.showAlertDialogStrings(this,
					getResources().getString(R.string.error),
					getResources().getString(R.string.backupNothingSelected));
		} else {
			startActivity(intent);
		}
	}

}
