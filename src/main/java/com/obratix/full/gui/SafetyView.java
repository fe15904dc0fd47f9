package com.obratix.full.gui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.obratix.full.R;

import unnamed.BackupUtils;

/**
 * Explains the safety indicator: how many backups are kept where, and a warning while the
 * safety_Level the cloud uploads raise is below 2.
 */
public class SafetyView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safety);
		SharedPreferences prefs = BackupUtils.getAppPreferences(this);
		String text = getString(R.string.safetyViewBackupsMemory, BackupUtils.countBackupsInDirectory(BackupUtils.getWorkingDirectory(this)))
				+ "\n" + getString(R.string.safetyViewBackupsGoogleDrive, BackupUtils.getPreferenceInt(prefs, "google_drives_backups_no", 0))
				+ "\n" + getString(R.string.safetyViewBackupsDropbox, BackupUtils.getPreferenceInt(prefs, "dropbox_backups_no", 0))
				+ "\n" + getString(R.string.safetyViewBackupsOneDrive, BackupUtils.getPreferenceInt(prefs, "onedrive_backups_no", 0))
				+ "\n" + getString(R.string.safetyViewBackupsOrangeCloud, BackupUtils.getPreferenceInt(prefs, "orange_cloud_backups_no", 0));
		if (!BackupUtils.isSafetyLevelAtLeastTwo(BackupUtils.getPreferenceInt(prefs, "safety_Level", 0))) {
			text += "\n\n" + getString(R.string.safetyViewSafeNumberBackupsCloudWarn);
		}
		((TextView) findViewById(R.id.safetyText)).setText(text);
	}
}
