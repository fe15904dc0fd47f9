package com.obratix.full.advanced;

import java.io.File;
import java.io.FilenameFilter;

class DirectoryFilter implements FilenameFilter {

	final DirectoryPicker picker;

	DirectoryFilter(DirectoryPicker picker) {
		this.picker = picker;
	}

	@Override
	public boolean accept(File dir, String filename) {
		File sel = new File(dir, filename);
		// Readable entries are accepted; with directoryOnly on, only directories
		// are accepted.
		return sel.canRead() && (this.picker.directoryOnly ? sel.isDirectory() : true);
	}

}
