package com.obratix.full.cloud.drive;

/**
 * Callback that receives the Drive id of the folder the user selected.
 */
public interface FolderSelectListener {

	public void onFolderSelected(String folderId);
	
}
