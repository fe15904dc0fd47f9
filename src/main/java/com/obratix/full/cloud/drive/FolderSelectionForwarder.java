package com.obratix.full.cloud.drive;

import unnamed.EventHandler;

/**
 * Carries one folder id to each FolderSelectListener; selectedName holds an id, not a title.
 */
class FolderSelectionForwarder implements EventHandler {
	
	final FolderPickerDialog picker;
	final String selectedName;
	
	FolderSelectionForwarder(FolderPickerDialog folderListener, String folderName) {
		this.picker = folderListener;
		this.selectedName = folderName;
	}

	@Override
	public void fireEvent(Object listener) {
		onSelection((FolderSelectListener)listener);
	}

	public void onSelection(FolderSelectListener listener) {
		listener.onFolderSelected(selectedName);
	}
	
}
