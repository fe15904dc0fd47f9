/*
 * Runs after the 3000 ms delay posted by the download click. It passes the work of re-enabling the
 * button to the UI thread through DownloadEnableRunnable.
 */
package com.obratix.full.cloud.dropbox;

class DownloadEnableDelay implements Runnable {
    final DownloadClickListener downloadListener;
    DownloadEnableDelay(DownloadClickListener downloadListener) {
        this.downloadListener = downloadListener;
    }
    public void run() {
        Runnable runnable = new DownloadEnableRunnable(this);
        downloadListener.activity.runOnUiThread(runnable);
    }
}
