/*
 * Re-enables the activity's upload button on the UI thread, ending the three-second lock set by
 * the upload click.
 */
package com.obratix.full.cloud.dropbox;

class UploadEnableRunnable implements Runnable {
    final UploadEnableDelay delayRunnable;
    UploadEnableRunnable(UploadEnableDelay delayRunnable) {
        this.delayRunnable = delayRunnable;
    }
    public void run() {
        delayRunnable.uploadListener.activity.uploadButton.setEnabled(true);
    }
}
