/*
 * Continue button of the download low-storage warning. It starts the same ListFoldersTask as the
 * ample-space path, using the activity's client and manager, but leaves the download button
 * enabled.
 */
package com.obratix.full.cloud.dropbox;

import android.content.DialogInterface;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final DownloadClickListener downloadListener;

    DownloadConfirmListener(DownloadClickListener downloadListener) {
        this.downloadListener = downloadListener;
    }
    public void onClick(DialogInterface dialog, int which) {
        new ListFoldersTask(downloadListener.activity, downloadListener.activity.dbxClient, downloadListener.activity.manager).execute();
    }
}
