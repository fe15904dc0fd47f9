package com.obratix.full.cloud.dropbox;

/**
 * Fires on the Handler after the delay and moves the re-enable onto the UI thread.
 */
class DownloadEnableDelay implements Runnable {
    final DownloadClickListener delayRunnable;
    DownloadEnableDelay(DownloadClickListener delayRunnable) {
        this.delayRunnable = delayRunnable;
    }
    public void run() {
        Runnable runnable = new DownloadEnableRunnable(this);
        delayRunnable.activity.runOnUiThread(runnable);
    }
}
