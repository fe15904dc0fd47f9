/*
 * startDownload posts this with a 3000 ms delay. It moves the button re-enable onto the UI thread.
 */
package com.obratix.full.cloud.drive;

class EnableDownloadDelayTask implements Runnable {

	final DriveActivity activity;
	
	EnableDownloadDelayTask(DriveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new EnableDownloadButtonRunnable(this));
		
	}

}
