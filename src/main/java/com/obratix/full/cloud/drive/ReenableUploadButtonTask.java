/*
 * Runs once the delay set by the upload click has passed and hands the re-enable step to the UI
 * thread.
 */
package com.obratix.full.cloud.drive;

class ReenableUploadButtonTask implements Runnable {
	final UploadClickListener parent;
	ReenableUploadButtonTask(UploadClickListener parent) {
		this.parent = parent;
	}

	public void run() {
		parent.activity.runOnUiThread(new EnableUploadButtonRunnable(this));
		
	}
}
