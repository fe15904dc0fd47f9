/*
 * Writes the checkbox state to the to_default_calendar preference on each change; onCreate reads
 * the same key to set the box.
 */
package com.obratix.full.advanced;

import android.widget.CompoundButton;

import unnamed.BackupUtils;

class DefaultCalendarListener implements CompoundButton.OnCheckedChangeListener {

	final AdvancedPrefsActivity activity;

	DefaultCalendarListener(AdvancedPrefsActivity advancedPrefsActivity) {
		this.activity = advancedPrefsActivity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		BackupUtils.setPreferenceBoolean(activity.prefs, "to_default_calendar", isChecked);
	}

}
