package com.obratix.full.advanced;

import java.io.File;

/**
 * Listener notified when an entry that is not a directory is chosen from the list.
 * 
 */
public interface DirectoryListener {
	/**
	 * Handler called when an entry that is not a directory is chosen.
	 * 
	 * @param dir The chosen entry.
	 */
	public void onDirectorySelected(File dir);
}
