/*
 * Callback type with a single method that receives a selected item as a string.
 */
package com.obratix.full.cloud.drive;

public interface FolderListener {
	
	public void onItemSelected(String item);

}
