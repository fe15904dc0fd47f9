/*
 * Runs the backup settings screen: it loads the preference layout, then hooks change listeners
 * onto the enable, time, interval, day and encryption preferences. Each scheduling listener either
 * re-arms or cancels the backup alarm through BackupUtils and then shows a toast. At creation it
 * disables backup categories the device cannot support and builds a summary of the chosen
 * categories. The activity also listens to the shared preferences, so that summary is rebuilt
 * after any stored value changes.
 */
package com.obratix.full.gui;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.obratix.full.R;

import java.util.Calendar;

import unnamed.BackupUtils;
import org.apache.commons.lang.StringUtils;

public class PrefsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Read by the time, interval and day listeners, which reschedule only while backups are
	 * switched on.
	 */
	CheckBoxPreference enableCB;
	private CheckBoxPreference adsCB;
	private TimePreference timePreference;
	private PreferenceScreen optionsScreen;
	SharedPreferences sharedPreferences;
	private CheckBoxPreference encryptionCB;
	EditTextPreference encryptionPass;
	private ListPreference intervalPreference;
	/**
	 * Assigned only after the enable listener is attached, but that listener first runs on a user
	 * click after onCreate returns, so the field is set by then.
	 */
	ListPreference dayPreference;
	private AlarmManager alarmManager;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);

		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Registered before the option checkboxes are adjusted, so every later write to any key
		// reaches onSharedPreferenceChanged and refreshes the summary.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		enableCB = (CheckBoxPreference) findPreference("perform_backups");
		// Change listeners run before the new value is stored, which is why the time, interval and
		// day listeners pass the new value to scheduleAlarm instead of reading it back from
		// preferences.
		enableCB.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
												Object newValue) {
				if ("perform_backups".equals(preference.getKey())) {
					if (newValue instanceof Boolean) {
						Boolean newVal = (Boolean) newValue;
						if (Boolean.TRUE.equals(newVal)) {
							// The interval is read from storage here because only the enable flag
							// is changing.
							String interval = BackupUtils.getPreferenceString(
									sharedPreferences,
									"backups_interval");
							if ("1".equals(interval)) { // the day is not used for this interval
								dayPreference.setEnabled(false);
							} else {
								dayPreference.setEnabled(true);
								String backupDay = BackupUtils.getPreferenceString(
										sharedPreferences,
										"backups_day");
								if (StringUtils.isEmpty(backupDay)) { // check if day is not already set
									// With no stored day, today's DAY_OF_WEEK (1 for Sunday to 7
									// for Saturday) becomes the default; on a Wednesday this
									// stores "4".
									Calendar cal = Calendar.getInstance();
									java.util.Date currentDate = new java.util.Date();
									cal.setTime(currentDate);
									final int day = cal
											.get(java.util.Calendar.DAY_OF_WEEK);
									BackupUtils.setPreferenceString(
											sharedPreferences,
											"backups_day",
											Integer.toString(day));
									// The list widget is updated as well as the stored string so
									// the screen shows the chosen default.
									dayPreference.setValue(Integer.toString(day)); 
								}
							}
							// Passing null for both time and interval leaves them to BackupUtils,
							// since neither changed here.
							scheduleAlarm(null,null);
						} else {
							cancelAlarm();
						}
					}
				}
				return true;
			}
		});

		timePreference = (TimePreference) findPreference("perform_time_string");
		timePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
												Object newValue) {
				// Time changes reschedule only when backups are enabled; the stored last-run entry
				// is removed first so the new time applies.
				if ("perform_time_string".equals(preference.getKey()) && enableCB.isChecked()) {
					BackupUtils.removePreference(BackupUtils.getActivityPreferences(
							PrefsActivity.this), "backups_last_time_run");
					scheduleAlarm((String) newValue,null);
				}
				return true;
			}
		});

		intervalPreference = (ListPreference) findPreference("backups_interval");
		intervalPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
												Object newValue) {
				// Switching to interval "1" greys out the day list, and any other interval
				// re-enables it, before the alarm is rescheduled with the new interval.
				if ("backups_interval".equals(preference.getKey()) && enableCB.isChecked()) {
					String interval = (String) newValue;
					if ("1".equals(interval)) { // the day is not used for this interval
						dayPreference.setEnabled(false);
					} else {
						dayPreference.setEnabled(true);
					}
					scheduleAlarm(null,interval);
				}
				return true;
			}
		});

		dayPreference = (ListPreference) findPreference("backups_day");
		dayPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
												Object newValue) {
				// A new day is combined with the interval already stored, because only the day is
				// changing.
				if ("backups_day".equals(preference.getKey()) && enableCB.isChecked()) {
					String interval = BackupUtils.getPreferenceString(
							sharedPreferences, "backups_interval");
					scheduleAlarm(null,interval,(String) newValue);
				}
				return true;
			}
		});

		optionsScreen = (PreferenceScreen) findPreference("backup_options");
		// The options screen may be absent from the layout, and both the capability checks and the
		// summary are skipped when it is.
		if (optionsScreen != null) {
			detectOptions();
			setOptionsSummary();
		}

		encryptionPass = (EditTextPreference) findPreference("encrypt_password");

		encryptionCB = (CheckBoxPreference) findPreference("encrypt_backups");
		encryptionCB.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
												Object newValue) {
				if ("encrypt_backups".equals(preference.getKey())) {
					if (newValue instanceof Boolean) {
						Boolean newVal = (Boolean) newValue;
						// Turning encryption off deletes the stored password and blanks the edit
						// box, so turning it back on requires a new password.
						if (Boolean.FALSE.equals(newVal)) {
							BackupUtils.removePreference(sharedPreferences,
									"encrypt_password");
							if (encryptionPass != null) {
								encryptionPass.setText("");
							}
						}
					}
				}
				return true;
			}
		});

	}

	/**
	 * Each check can only disable and uncheck a category, never re-enable it, so categories ruled
	 * out by an earlier check stay off.
	 */
	private void detectOptions() {
		boolean isRooted = BackupUtils.isPreferenceTrue(BackupUtils.getActivityPreferences(this),
				"root_access");
		boolean bymCP = BackupUtils.isPreferenceTrue(BackupUtils.getActivityPreferences(this),
				"bym_cp");

		PackageManager pm = getPackageManager();
		boolean hasGSM = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		boolean hasBaseModemSim = false;
		// The SIM state is checked only on devices without the telephony feature; a SIM counts as
		// present unless its state is ABSENT or UNKNOWN.
		if (!hasGSM) {
			TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
			if (telephonyManager != null) {
				hasBaseModemSim = !(TelephonyManager.SIM_STATE_ABSENT == telephonyManager
						.getSimState() || TelephonyManager.SIM_STATE_UNKNOWN == telephonyManager
						.getSimState());
			}
		}

		// Checkbox preference which will be manipulated
		CheckBoxPreference cbContacts = (CheckBoxPreference) findPreference("perform_contacts");
		CheckBoxPreference cbCallLogs = (CheckBoxPreference) findPreference("perform_calllogs");
		CheckBoxPreference cbSms = (CheckBoxPreference) findPreference("perform_smses");
		CheckBoxPreference cbApns = (CheckBoxPreference) findPreference("perform_apns");
		CheckBoxPreference cbAppsList = (CheckBoxPreference) findPreference("perform_apps_list");
		CheckBoxPreference cbApps = (CheckBoxPreference) findPreference("perform_apps");
		CheckBoxPreference cbAppsData = (CheckBoxPreference) findPreference("perform_apps_data");
		CheckBoxPreference cbCalendar = (CheckBoxPreference) findPreference("perform_calendar");
		CheckBoxPreference cbSecureSettings = (CheckBoxPreference) findPreference("perform_secure_settings");
		CheckBoxPreference cbSettings = (CheckBoxPreference) findPreference("perform_settings");
		CheckBoxPreference cbWifi = (CheckBoxPreference) findPreference("perform_wifi");
		CheckBoxPreference cbWords = (CheckBoxPreference) findPreference("perform_words");


		// Contacts, call logs and SMS are turned off only when the device has neither telephony
		// nor a SIM.
		if (!hasGSM && !hasBaseModemSim) {
			// Disable all Feature that are not allowed in the host device
			if (cbContacts != null) {
				cbContacts.setEnabled(false);
				cbContacts.setChecked(false);
			}
			if (cbCallLogs != null) {
				cbCallLogs.setEnabled(false);
				cbCallLogs.setChecked(false);
			}
			if (cbSms != null) {
				cbSms.setEnabled(false);
				cbSms.setChecked(false);
			}
		}

		// Without the stored root flag, Wi-Fi and app-data backups are turned off.
		if (!isRooted) {
			// Without root access
			if (cbWifi != null) {
				cbWifi.setEnabled(false);
				cbWifi.setChecked(false);
			}
			if (cbAppsData != null) {
				cbAppsData.setEnabled(false);
				cbAppsData.setChecked(false);
			}
		}

		// On API 17 and above, APN backup stays available only when the bym_cp flag is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (!bymCP && cbApns != null) {    // we need to check if bym_cp is enabled as well
				cbApns.setEnabled(false);
				cbApns.setChecked(false);
			}
		}

        /*
         *  Code for android "M" or above
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, each state is ANDed with the runtime permissions, so a category
            // already turned off above stays off. Contacts, call logs and calendar need both read
            // and write permission, while SMS needs only read.
            cbContacts.setEnabled(cbContacts.isEnabled() &&
                    BYMApplication.getMyContext().isPermReadContacts() &&
                            BYMApplication.getMyContext().isPermWriteContacts());
            cbContacts.setChecked(cbContacts.isChecked() &&
                    BYMApplication.getMyContext().isPermReadContacts() &&
                            BYMApplication.getMyContext().isPermWriteContacts());

            cbCallLogs.setEnabled(cbCallLogs.isEnabled() &&
                    BYMApplication.getMyContext().isPermReadCallLog() &&
                            BYMApplication.getMyContext().isPermWriteCallLog());
            cbCallLogs.setChecked(cbCallLogs.isChecked() &&
                    BYMApplication.getMyContext().isPermReadCallLog() &&
                            BYMApplication.getMyContext().isPermWriteCallLog());

            cbCalendar.setEnabled(cbCalendar.isEnabled() &&
                    BYMApplication.getMyContext().isPermReadCalendar() &&
                            BYMApplication.getMyContext().isPermWriteCalendar());
            cbCalendar.setChecked(cbCalendar.isChecked() &&
                    BYMApplication.getMyContext().isPermReadCalendar() &&
                            BYMApplication.getMyContext().isPermWriteCalendar());

            cbSms.setEnabled(cbSms.isEnabled() && BYMApplication.getMyContext().isPermReadSms());
            cbSms.setChecked(cbSms.isChecked() && BYMApplication.getMyContext().isPermReadSms());

        }

	}

	/**
	 * Builds a comma-separated list of labels for the enabled categories in a fixed order, adding
	 * the separator only once something has been appended. With contacts and SMS enabled the
	 * summary is the contacts label, ", ", then the SMS label; with none enabled it is an empty
	 * string.
	 */
	private void setOptionsSummary() {
		StringBuilder sb = new StringBuilder();
		if (sharedPreferences.getBoolean("perform_contacts", false)) {
			sb.append(getResources().getString(R.string.contacts));
		}
		if (sharedPreferences.getBoolean("perform_calllogs", false)) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(getResources().getString(R.string.call_log));
		}
		if (sharedPreferences.getBoolean("perform_smses", false)) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(getResources().getString(R.string.sms));
		}
		if (sharedPreferences.getBoolean("perform_bookmarks", false)) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(getResources().getString(R.string.bookmarks));
		}
		if (sharedPreferences.getBoolean("perform_settings", false)) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(getResources().getString(R.string.settings));
		}
		if (sharedPreferences.getBoolean("perform_words", false)) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(getResources().getString(R.string.words));
		}
		if (sharedPreferences.getBoolean("perform_apns", false)) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(getResources().getString(R.string.apns));
		}
		if (sharedPreferences.getBoolean("perform_calendar", false)) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(getResources().getString(R.string.calendar));
		}
		if (sharedPreferences.getBoolean("perform_secure_settings", false)) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(getResources().getString(R.string.secureSettings));
		}
		if (sharedPreferences.getBoolean("perform_wifi", false)) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(getResources().getString(R.string.wifi));
		}
		if (sharedPreferences.getBoolean("perform_apps_list", false)) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(getResources().getString(R.string.appsList));
		}
		if (sharedPreferences.getBoolean("perform_apps", false)) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(getResources().getString(R.string.apps));
		}
		if (sharedPreferences.getBoolean("perform_apps_data", false)) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(getResources().getString(R.string.preferencesBackupAppsData));
		}
		if (optionsScreen != null) {
			optionsScreen.setSummary(sb.toString());
		}
	}

	/**
	 * Shows a toast after BackupUtils cancels the alarm.
	 */
	final void cancelAlarm() {
		BackupUtils.cancelBackupAlarm(this, alarmManager);
		Toast.makeText(
				this,
				getResources().getString(R.string.preferencesBackupCanceled),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Passes null as the day, so only a time or interval, or neither, reaches BackupUtils.
	 */
	final void scheduleAlarm(String newTime, String newInterval) {
		BackupUtils.scheduleBackupAlarm(this,
				sharedPreferences, alarmManager, newTime, newInterval, null);
		Toast.makeText(this,
				getResources().getString(R.string.preferencesBackupScheduled),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Used by the day listener, which must pass the new day before it is stored.
	 */
	final void scheduleAlarm(String newTime, String newInterval, String newDay) {
		BackupUtils.scheduleBackupAlarm(this,
				sharedPreferences, alarmManager, newTime, newInterval, newDay);
		Toast.makeText(this,
				getResources().getString(R.string.preferencesBackupScheduled),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Runs for every key, so the summary also follows checkbox changes made inside the nested
	 * options screen.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
											String key) {
		setOptionsSummary();
		onContentChanged();
	}
}
