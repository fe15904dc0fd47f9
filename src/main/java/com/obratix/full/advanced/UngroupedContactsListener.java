package com.obratix.full.advanced;

import android.widget.CompoundButton;

import com.obratix.full.R;

import unnamed.ContactSource;
import unnamed.ContactSources;
import unnamed.BackupUtils;

/**
 * Process choice of excluding of contacts that are not in any group.
 * 
 */
class UngroupedContactsListener implements CompoundButton.OnCheckedChangeListener {
	final AdvancedPrefsActivity activity;

	UngroupedContactsListener(AdvancedPrefsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		BackupUtils.setPreferenceBoolean(activity.prefs, "contacts_ungruped", isChecked);
		// The stored preference is written first, so it persists even if setUngroupedVisible below throws.
		ContactSource source = ContactSources.forActivity(activity);
		try {
			source.setUngroupedVisible(isChecked);
		} catch (SecurityException se) {
			BackupUtils.logException(se);
			BackupUtils.showAlertDialogTitleRes(activity, R.string.error, se.getLocalizedMessage());
		}
	}
}
