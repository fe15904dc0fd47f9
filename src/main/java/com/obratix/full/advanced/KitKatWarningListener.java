/*
 * On OK in the KitKat SD-card warning, records kitkatSdcardInfo as true so ChooseDirClickListener
 * skips the warning afterwards, then opens the chooser.
 */
package com.obratix.full.advanced;

import android.content.DialogInterface;

import unnamed.BackupUtils;

/**
 * Process user confirmation of reading warning about KitKat application directory.
 * 
 */
class KitKatWarningListener implements DialogInterface.OnClickListener {

	final ChooseDirClickListener owner;

	KitKatWarningListener(ChooseDirClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		BackupUtils.setPreferenceBoolean(owner.activity.prefs, "kitkatSdcardInfo", true);
		owner.activity.showDirectoryChooser();
	}

}
