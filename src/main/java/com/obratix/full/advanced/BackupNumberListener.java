/*
 * Stores the spinner's chosen backupNumber entry as the max_backups_number preference on every
 * selection.
 */
package com.obratix.full.advanced;

import android.view.View;
import android.widget.AdapterView;

import com.obratix.full.R;

import unnamed.BackupUtils;

/**
 * Listener for backup versions number spinner.
 * 
 */
class BackupNumberListener implements AdapterView.OnItemSelectedListener {

	final AdvancedPrefsActivity activity;

	BackupNumberListener(AdvancedPrefsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// The position is re-read from the parent, and the entry text at that index is stored, not
		// the index itself.
		pos = parent.getSelectedItemPosition();
		String[] allItems = activity.getResources().getStringArray(R.array.backupNumber);
		BackupUtils.setPreferenceString(activity.prefs, "max_backups_number", allItems[pos]);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// do nothing
	}

}
