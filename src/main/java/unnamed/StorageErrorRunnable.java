package unnamed;

import android.app.Activity;

import com.obratix.full.R;

/**
 * Posted on the UI thread after a failed unzip: shows the storage error, or the given one (a
 * wrong password or a damaged zip).
 */
class StorageErrorRunnable implements Runnable {

    private final Activity activity;
    private final int messageId;

    StorageErrorRunnable(Activity activity) {
        this(activity, R.string.errorsStorage);
    }

    StorageErrorRunnable(Activity activity, int messageId) {
        this.activity = activity;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        BackupUtils.showAlertDialogStrings(activity, activity.getString(R.string.error),
                activity.getString(messageId));
    }
}
