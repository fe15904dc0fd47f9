/*
 * Negative button of the low-storage warning shown before browsing. Its click does nothing, so
 * choosing cancel just closes the dialog and no file list load starts.
 */
package com.obratix.full.cloud.dropbox;

import android.content.DialogInterface;

class BrowseCancelListener implements DialogInterface.OnClickListener {
    final BrowseClickListener browseListener;

    BrowseCancelListener(BrowseClickListener browseListener) {
        this.browseListener = browseListener;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
