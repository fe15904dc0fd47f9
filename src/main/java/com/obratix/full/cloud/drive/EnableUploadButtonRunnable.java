/*
 * Re-enables the upload button; this is posted to the UI thread because Android views may only
 * change there.
 */
package com.obratix.full.cloud.drive;

class EnableUploadButtonRunnable implements Runnable {
	final ReenableUploadButtonTask parent;
	EnableUploadButtonRunnable(ReenableUploadButtonTask parent) {
		this.parent = parent;
	}
	
	public void run() {
		parent.parent.activity.uploadButton.setEnabled(true);
	}
}
