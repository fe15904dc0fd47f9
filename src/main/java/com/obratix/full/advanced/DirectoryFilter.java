package com.obratix.full.advanced;

import java.io.File;
import java.io.FilenameFilter;

class DirectoryFilter implements FilenameFilter {

	final DirectoryPicker dialog;

	DirectoryFilter(DirectoryPicker dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean accept(File dir, String filename) {
		File sel = new File(dir, filename);
		// Readable entries are accepted; with directoryOnly on, only directories
		// are accepted.
		return sel.canRead() && (this.dialog.directoryOnly ? sel.isDirectory() : true);
	}

}
