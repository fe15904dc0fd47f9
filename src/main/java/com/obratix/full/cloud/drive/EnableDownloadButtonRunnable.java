/*
 * Runs on the UI thread and re-enables the activity's download button.
 */
package com.obratix.full.cloud.drive;

class EnableDownloadButtonRunnable implements Runnable {

	final EnableDownloadDelayTask parent;
	
	EnableDownloadButtonRunnable (EnableDownloadDelayTask parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.activity.downloadButton.setEnabled(true);
		
	}
	
	
}
