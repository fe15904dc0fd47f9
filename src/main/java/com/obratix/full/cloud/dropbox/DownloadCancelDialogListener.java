/*
 * Cancel button of the download low-storage warning. Its click does nothing, so the dialog closes
 * and no folder listing task starts.
 */
package com.obratix.full.cloud.dropbox;

import android.content.DialogInterface;

class DownloadCancelDialogListener implements DialogInterface.OnClickListener {
    final DownloadClickListener clickListener;

    DownloadCancelDialogListener(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public void onClick(DialogInterface dialog, int which) {
    }
}
