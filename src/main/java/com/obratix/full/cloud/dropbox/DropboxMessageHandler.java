/*
 * Turns keyed progress messages from DropboxLoadTask into UI steps on the handler's thread.
 * "total" shows the progress dialog unless one is already showing. "max" closes it, hands the
 * loaded list and manager to the application object, and opens RestoreView in Dropbox browse mode;
 * "error" only closes the dialog. Keys are tested in that order, so a bundle with several keys
 * takes the first matching branch.
 */
package com.obratix.full.cloud.dropbox;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obratix.full.gui.BYMApplication;
import com.obratix.full.gui.RestoreView;

class DropboxMessageHandler
        extends
        Handler {

    final DropboxActivity activity;

    DropboxMessageHandler(DropboxActivity newActivity) {
        activity = newActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.getData().containsKey("total")) {
            if (activity.progressDialog == null
                    || !activity.progressDialog.isShowing()) {
                activity.showDialog(DropboxActivity.PROGRESS_DIALOG_ID);
            }
        } else if (msg.getData().containsKey("max")) {
            activity.dismissDialog(DropboxActivity.PROGRESS_DIALOG_ID);
            BYMApplication.getMyContext().setDropboxFiles(activity.backupFiles);
            BYMApplication.getMyContext().setDropboxUtils(activity.manager);
            Intent intent = new Intent(activity, RestoreView.class);
            intent.putExtra("dropbox_browse", true);
            activity.startActivity(intent);
        } else if (msg.getData().containsKey("error")) {
            activity.dismissDialog(DropboxActivity.PROGRESS_DIALOG_ID);
        }

    }
}
