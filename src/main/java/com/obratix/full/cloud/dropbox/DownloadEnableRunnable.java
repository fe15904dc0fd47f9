/*
 * Re-enables the activity's download button on the UI thread, ending the three-second lock set by
 * the download click.
 */
package com.obratix.full.cloud.dropbox;

class DownloadEnableRunnable implements Runnable {
    final DownloadEnableDelay delayRunnable;
    DownloadEnableRunnable(DownloadEnableDelay downloadEnableDelay) {
        delayRunnable = downloadEnableDelay;
    }
    public void run() {
        delayRunnable.downloadListener.activity.downloadButton.setEnabled(true);
    }
}
