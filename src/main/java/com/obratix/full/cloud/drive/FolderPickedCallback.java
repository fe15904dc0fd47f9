package com.obratix.full.cloud.drive;

import unnamed.BackupUtils;

/**
 * Saves a picked Drive folder id both in the activity's folderId field and in preferences. The id
 * is null when CreateFolderTask's folder creation failed.
 */
class FolderPickedCallback implements FolderSelectListener {
	
	final FolderChooseClickListener chooser;
	
	FolderPickedCallback(FolderChooseClickListener chooser) {
		this.chooser = chooser;
	}

	@Override
	public void onFolderSelected(String folderId) {
		chooser.activity.folderId = folderId;
		BackupUtils.setDriveFolderId(chooser.activity.prefs, folderId);
	}

}
