package unnamed;

import android.app.Activity;

/**
 * Posted on the UI thread when unzipping the archive fails: shows the storage error.
 */
class UnzipErrorRunnable extends StorageErrorRunnable {

    UnzipErrorRunnable(Activity activity) {
        super(activity);
    }
}
