package unnamed;

import android.app.Activity;

import com.obratix.full.R;

/**
 * Posted on the UI thread when the archive can't be read (a wrong password or a damaged zip).
 */
class EncryptionErrorRunnable extends StorageErrorRunnable {

    EncryptionErrorRunnable(Activity activity) {
        super(activity, R.string.errorsOccured);
    }
}
