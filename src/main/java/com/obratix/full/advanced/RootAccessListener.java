/*
 * Handles the root checkbox. Checking it first runs checkBusyBox and, if that passes, shows a
 * warning whose OK goes to RootGrantListener and whose Cancel goes to RootCancelListener.
 * Unchecking stores root_access as false and shows a restart notice only when the stored value was
 * true.
 */
package com.obratix.full.advanced;

import android.app.AlertDialog;
import android.widget.CompoundButton;

import com.obratix.full.R;

import unnamed.BackupUtils;

/**
 * Root access warning dialogs
 * 
 */
class RootAccessListener implements CompoundButton.OnCheckedChangeListener {

	final AdvancedPrefsActivity activity;

	RootAccessListener(AdvancedPrefsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (isChecked) {
			// When checkBusyBox fails, it has already unchecked the box and shown its own dialog,
			// so no root warning follows.
			if (!activity.checkBusyBox())
				return;
			// root_access is not stored on this path; RootGrantListener stores the result of the
			// actual root check.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

			// set title
			alertDialogBuilder.setTitle(activity.getResources().getString(R.string.warning));

			// set dialog message
			alertDialogBuilder.setMessage(activity.getResources().getString(R.string.advancedRootWarn)).setPositiveButton(activity.getResources().getString(android.R.string.ok), new RootGrantListener(this))
					.setNegativeButton(activity.getResources().getString(R.string.cancel), new RootCancelListener(this));

			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			alertDialog.show();

		} else {
			boolean oldFlag = BackupUtils.isPreferenceTrue(activity.prefs, "root_access");
			if (isChecked != oldFlag) {
				BackupUtils.showAlertDialogStrings(activity, activity.getResources().getString(R.string.information),
						activity.getResources().getString(R.string.restartNeeded));
			}
			BackupUtils.setPreferenceBoolean(activity.prefs, "root_access", isChecked);
		}

	}

}
