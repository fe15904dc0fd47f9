/*
 * Saves the overwrite checkbox through setRestoreOverwrite on each change; onCreate reads it back
 * with isRestoreOverwrite.
 */
package com.obratix.full.advanced;

import android.widget.CompoundButton;

import unnamed.BackupUtils;

/**
 * Process choice of overwriting of existing data.
 * 
 */
class OverwriteListener implements CompoundButton.OnCheckedChangeListener {

	final AdvancedPrefsActivity activity;

	OverwriteListener(AdvancedPrefsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		BackupUtils.setRestoreOverwrite(activity.prefs, isChecked);
	}

}
