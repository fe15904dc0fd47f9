/*
 * Runs when the upload button's delay ends and passes the re-enable step to the activity's UI
 * thread.
 */
package com.obratix.full.cloud.onedrive;

class UploadButtonDelayRunnable implements Runnable {
	final UploadClickListener clickListener;
	
	UploadButtonDelayRunnable(UploadClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public void run() {
		clickListener.activity.runOnUiThread(new UploadButtonEnableRunnable(this));
	}
}
