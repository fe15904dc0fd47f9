/*
 * Runs when the download button's delay ends and passes the re-enable step to the activity's UI
 * thread.
 */
package com.obratix.full.cloud.onedrive;

class BackupButtonDelayRunnable implements Runnable {
	final BackupClickListener clickListener;
	
	BackupButtonDelayRunnable(BackupClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public void run() {
		clickListener.activity.runOnUiThread(new BackupButtonEnableRunnable(this));
	}
}
