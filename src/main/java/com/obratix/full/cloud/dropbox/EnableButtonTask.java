/*
 * Runs on the UI thread and enables the browse button of the poster's activity.
 */
package com.obratix.full.cloud.dropbox;

class EnableButtonTask
        implements
        Runnable {

    final DropboxUiPoster task;

    EnableButtonTask(DropboxUiPoster newTask) {
        task = newTask;
    }

    @Override
    public void run() {
        task.activity.browseButton.setEnabled(true);
    }

}
