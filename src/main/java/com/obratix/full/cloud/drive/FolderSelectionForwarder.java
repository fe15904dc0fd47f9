package com.obratix.full.cloud.drive;

import unnamed.EventHandler;

/**
 * Carries one folder id to each FolderSelectListener; selectedFolderId holds an id, not a title.
 */
class FolderSelectionForwarder implements EventHandler {
	
	final FolderPickerDialog picker;
	final String selectedFolderId;
	
	FolderSelectionForwarder(FolderPickerDialog picker, String folderId) {
		this.picker = picker;
		this.selectedFolderId = folderId;
	}

	@Override
	public void fireEvent(Object listener) {
		onSelection((FolderSelectListener)listener);
	}

	public void onSelection(FolderSelectListener listener) {
		listener.onFolderSelected(selectedFolderId);
	}
	
}
