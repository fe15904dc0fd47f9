/*
 * Event the picker passes to its DirectoryListener registry; fireEvent casts each listener and
 * hands it the chosen File.
 */
package com.obratix.full.advanced;

import java.io.File;

import unnamed.EventHandler;

class DirectoryChosenEvent implements EventHandler {

	final DirectoryPicker picker;

	final File file;

	DirectoryChosenEvent(DirectoryPicker picker, File file) {
		this.picker = picker;
		this.file = file;
	}

	@Override
	public void fireEvent(Object listener) {
		notifyDirectory((DirectoryListener) listener);
	}

	public void notifyDirectory(DirectoryListener listener) {
		listener.onDirectorySelected(this.file);
	}

}
