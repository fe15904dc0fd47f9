/*
 * Opens the directory chooser when the folder button is clicked. On KitKat and later, an SD-card
 * warning is shown first until it has been acknowledged.
 */
package com.obratix.full.advanced;

import android.app.AlertDialog;
import android.os.Build;
import android.view.View;

import com.obratix.full.R;

import unnamed.BackupUtils;

/**
 * Shows the directory chooser
 * 
 */
class ChooseDirClickListener implements View.OnClickListener {
	final AdvancedPrefsActivity activity;

	ChooseDirClickListener(AdvancedPrefsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// kitkatSdcardInfo stays false until OK is pressed in the warning, so the warning returns
		// on each click until then. Below KitKat, or once the warning is acknowledged, the chooser
		// opens directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !BackupUtils.isPreferenceTrue(activity.prefs, "kitkatSdcardInfo")) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

			// set title
			alertDialogBuilder.setTitle(activity.getResources().getString(R.string.warning));

			// set dialog message
			alertDialogBuilder.setMessage(activity.getResources().getString(R.string.warnKitKatSDCardMsg)).setPositiveButton(activity.getResources().getString(android.R.string.ok),
					new KitKatWarningListener(this));

			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			alertDialog.show();
		} else {
			activity.showDirectoryChooser();
		}

	}
}
