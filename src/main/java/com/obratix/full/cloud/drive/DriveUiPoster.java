/*
 * Posts ButtonEnableRunnable to the activity's UI thread so the browse button can be re-enabled
 * from any thread.
 */
package com.obratix.full.cloud.drive;

class DriveUiPoster implements Runnable {
	final DriveActivity activity;
	
	DriveUiPoster(DriveActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		activity.runOnUiThread(new ButtonEnableRunnable(this));
	}
}
