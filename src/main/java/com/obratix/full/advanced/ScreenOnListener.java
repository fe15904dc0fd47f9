package com.obratix.full.advanced;

import android.widget.CompoundButton;

import unnamed.BackupUtils;

/**
 * Process choice of keeping the device screen on during backup or restore.
 * 
 */
class ScreenOnListener implements CompoundButton.OnCheckedChangeListener {

	final AdvancedPrefsActivity activity;

	ScreenOnListener(AdvancedPrefsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		BackupUtils.setPreferenceBoolean(activity.prefs, "screen_on", isChecked);
	}
}
