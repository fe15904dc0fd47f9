/*
 * Carries a selected or created directory from notifyFileChosen to each registered FileListener
 * through fireEvent.
 */
package com.obratix.full.advanced;

import java.io.File;

import unnamed.EventHandler;

class FileChosenEvent implements EventHandler {

	final DirectoryPicker picker;
	final File file;

	FileChosenEvent(DirectoryPicker picker, File file) {
		this.picker = picker;
		this.file = file;
	}

	@Override
	public void fireEvent(Object listener) {

		notifyFile((FileListener) listener);
	}

	public void notifyFile(FileListener listener) {
		listener.onFileSelected(this.file);
	}

}
