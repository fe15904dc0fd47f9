/*
 * Stores the chosen directory as the app directory with a trailing separator; for example,
 * /sdcard/Backups becomes /sdcard/Backups/, and a path already ending in a separator is kept as
 * is.
 */
package com.obratix.full.advanced;

import java.io.File;

import unnamed.BackupUtils;

/**
 * Listener for selection of a directory from file dialog.
 * 
 */
class SaveDirListener implements FileListener {

	final AdvancedPrefsActivity activity;

	SaveDirListener(AdvancedPrefsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFileSelected(File file) {
		String dir = file.toString();
		if (!dir.endsWith(File.separator)) {
			dir = dir + File.separator;
		}
		BackupUtils.setAppDirectory(activity.prefs, dir);
	}

}
