package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** The Handler a worker reports to: keeps the last value sent under each key. */
class Progress extends Handler {
    final Bundle last = new Bundle();

    Progress() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        last.putAll(msg.getData());
    }

    /** Delivers the messages sent so far and gives the last int sent under the key. */
    int get(String key) {
        shadowOf(Looper.getMainLooper()).idle();
        return last.getInt(key);
    }

    /** Delivers the messages sent so far and gives the last error text sent. */
    String error() {
        shadowOf(Looper.getMainLooper()).idle();
        return last.getString("error");
    }

    /** The backup file as a restore reads it: the archive's copy, under the unzipped name. */
    static InputStream unzipped(String backupFile, String restoreFile) throws IOException {
        new File(backupFile).renameTo(new File(restoreFile));
        return new FileInputStream(restoreFile);
    }
}
