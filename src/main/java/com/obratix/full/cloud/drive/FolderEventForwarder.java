/*
 * Adapts the generic EventHandler callback to a typed FolderListener hook. fireEvent casts the
 * listener and calls onFolderEvent, whose body is empty.
 */
package com.obratix.full.cloud.drive;

import unnamed.EventHandler;

class FolderEventForwarder implements EventHandler {
	
	final FolderPickerDialog picker;
	
	FolderEventForwarder(FolderPickerDialog picker) {
		this.picker = picker;
	}

	@Override
	public void fireEvent(Object listener) {
		onFolderEvent((FolderListener)listener);
	}

	public void onFolderEvent(FolderListener listener) {
	}
	
}
