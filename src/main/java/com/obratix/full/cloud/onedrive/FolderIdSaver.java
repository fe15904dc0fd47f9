/*
 * Runs on a background thread: it finds or creates the backup folder, then saves its id to
 * preferences under onedrive_folder_id if preferences exist.
 */
package com.obratix.full.cloud.onedrive;

import unnamed.BackupUtils;

class FolderIdSaver implements Runnable {

	final OneDriveStorage storage;

	FolderIdSaver(OneDriveStorage storage) {
		this.storage = storage;
		
	}

	@Override
	public void run() {
		String folderId = storage.createBackupFolder();
		if (storage.prefs != null) {
			BackupUtils.setPreferenceString(storage.prefs, "onedrive_folder_id", folderId);
		}
	}
}
