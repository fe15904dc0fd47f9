/*
 * Handles the content-provider checkbox. When it is checked, the listener requests root, finds the
 * APK of the com.obratix.full.contentprovider package and branches on its category. A system app
 * just sets bym_cp. A user app is moved from /data/app to /system/app through a root shell before
 * bym_cp is set. Any other result unchecks the box and offers an install dialog. Unchecking stores
 * the flag and warns of a restart only when the stored value was true.
 */
package com.obratix.full.advanced;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.widget.CompoundButton;

import com.obratix.full.R;

import unnamed.AppUtils;
import unnamed.SuShell;
import unnamed.BackupUtils;

/**
 * Listener for the content provider checkbox. Moves the content provider app to the system partition when needed.
 * 
 */
class BymCpListener implements CompoundButton.OnCheckedChangeListener {

	final AdvancedPrefsActivity activity;

	BymCpListener(AdvancedPrefsActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			SuShell.requestRootAccess();
			String bymcpApp = AppUtils.getApkPathForPackage(activity, "com.obratix.full.contentprovider");

			String bymcpLocation = AppUtils.getAppCategory(bymcpApp);

			if (bymcpLocation.contains("System")) {
				BackupUtils.setPreferenceBoolean(activity.prefs, "bym_cp", true);
				BackupUtils.showAlertDialogStrings(activity, activity.getResources().getString(R.string.information),
						activity.getResources().getString(R.string.restartNeeded));
			} else if (bymcpLocation.contains("User")) {
				activity.bymCpBox.setChecked(false);

				SuShell.requestRootAccess();
				// The move writes into /system/app, so /system is remounted read-write before the
				// mv command runs.
				SuShell.runCommand("mount -o rw,remount /system", true);
				SystemClock.sleep(200);
				SuShell.runCommand("mv -f /data/app/com.obratix.full.contentprovider* /system/app/", true);
				SuShell.closeRootShell();
				BackupUtils.setPreferenceBoolean(activity.prefs, "bym_cp", true);
				BackupUtils.showAlertDialogStrings(activity, activity.getResources().getString(R.string.information),
						activity.getResources().getString(R.string.restartDeviceNeeded));
			} else {
				activity.bymCpBox.setChecked(false);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

				// set title
				alertDialogBuilder.setTitle(activity.getResources().getString(R.string.information));

				// set dialog message
				alertDialogBuilder
						.setMessage(activity.getResources().getString(R.string.advancedBYMCPInstallInfo))
						.setPositiveButton(activity.getResources().getString(R.string.install), new BymInstallListener(this))
						.setNegativeButton(activity.getResources().getString(R.string.cancel), new BymCancelListener(this));

				AlertDialog alertDialog = alertDialogBuilder.create();
				// show it
				alertDialog.show();
			}
		} else {
			// A restart notice appears only when going from stored true to false; unchecking an
			// already false flag stores false silently.
			boolean oldFlag = BackupUtils.isPreferenceTrue(activity.prefs, "bym_cp");
			if (isChecked != oldFlag) {
				BackupUtils.showAlertDialogStrings(activity, activity.getResources().getString(R.string.information),
						activity.getResources().getString(R.string.restartNeeded));
			}
			BackupUtils.setPreferenceBoolean(activity.prefs, "bym_cp", isChecked);
		}
	}
}
