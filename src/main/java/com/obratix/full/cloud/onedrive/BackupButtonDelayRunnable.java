package com.obratix.full.cloud.onedrive;

/**
 * Runs after the delay and moves the download button re-enable onto the UI thread.
 */
class BackupButtonDelayRunnable implements Runnable {
	final BackupClickListener clickListener;
	
	BackupButtonDelayRunnable(BackupClickListener bcl) {
		clickListener = bcl;
	}
	
	public void run() {
		clickListener.activity.runOnUiThread(new BackupButtonEnableRunnable(this));
	}
}
