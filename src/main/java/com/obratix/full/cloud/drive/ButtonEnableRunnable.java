/*
 * Re-enables the activity's browse button; DriveUiPoster posts it to the UI thread.
 */
package com.obratix.full.cloud.drive;

class ButtonEnableRunnable implements Runnable {
	final DriveUiPoster owner;
	
	ButtonEnableRunnable(DriveUiPoster owner) {
		this.owner = owner;
	}
	
	public void run() {
		owner.activity.browseButton.setEnabled(true);
	}
}
