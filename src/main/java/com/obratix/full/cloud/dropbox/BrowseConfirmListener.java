/*
 * Continue button of the browse low-storage warning. It reaches the activity through the browse
 * listener and starts the same file list load that the ample-space path runs.
 */
package com.obratix.full.cloud.dropbox;

import android.content.DialogInterface;

class BrowseConfirmListener implements DialogInterface.OnClickListener {
    final BrowseClickListener browseListener;

    BrowseConfirmListener(BrowseClickListener browseListener) {
        this.browseListener = browseListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        browseListener.activity.startFileListLoad();
    }
}
