package com.obratix.full.advanced;

import java.io.File;

/**
 * Listener interface so that users can be notified when a directory is selected or created.
 * 
 */
public interface FileListener {
	/**
	 * Handler called when a directory is selected or created.
	 * 
	 * @param file The directory.
	 */
	public void onFileSelected(File file);
}
