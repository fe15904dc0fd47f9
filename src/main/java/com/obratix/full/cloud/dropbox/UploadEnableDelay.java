/*
 * Runs after the 3000 ms delay posted by the upload click. It passes the work of re-enabling the
 * upload button to the UI thread through UploadEnableRunnable.
 */
package com.obratix.full.cloud.dropbox;

class UploadEnableDelay implements Runnable {
    final UploadClickListener uploadListener;

    UploadEnableDelay(UploadClickListener uploadListener) {
        this.uploadListener = uploadListener;
    }
    public void run() {
        Runnable runnable = new UploadEnableRunnable(this);
        uploadListener.activity.runOnUiThread(runnable);
    }
}
