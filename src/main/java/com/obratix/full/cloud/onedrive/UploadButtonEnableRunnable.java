/*
 * Re-enables the activity's upload button, which it reaches through the delay runnable's click
 * listener; it is run on the UI thread.
 */
package com.obratix.full.cloud.onedrive;

class UploadButtonEnableRunnable implements Runnable {
	final UploadButtonDelayRunnable delayRunnable;

	UploadButtonEnableRunnable(UploadButtonDelayRunnable delayRunnable) {
		this.delayRunnable = delayRunnable;
	}
	
	public void run() {
		delayRunnable.clickListener.activity.uploadButton.setEnabled(true);
	}
}
