/*
 * Moves the re-enabling of the activity's browse button onto the UI thread, where view changes
 * must happen.
 */
package com.obratix.full.cloud.dropbox;

class DropboxUiPoster
        implements
        Runnable {

    final DropboxActivity activity;

    DropboxUiPoster(DropboxActivity newActivity) {
        activity = newActivity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new EnableButtonTask(this));
    }

}
