/*
 * Re-enables the activity's download button, which it reaches through the delay runnable's click
 * listener; it is run on the UI thread.
 */
package com.obratix.full.cloud.onedrive;

class BackupButtonEnableRunnable implements Runnable {
	final BackupButtonDelayRunnable delayRunnable;

	BackupButtonEnableRunnable(BackupButtonDelayRunnable delayRunnable) {
		this.delayRunnable = delayRunnable;
	}
	
	public void run() {
		delayRunnable.clickListener.activity.downloadButton.setEnabled(true);
	}
}
