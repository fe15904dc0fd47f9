package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obratix.full.gui.BYMApplication;
import com.obratix.full.stubs.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared setup of the backup/restore tests: the phone's providers, the backup folder in a temp
 * folder, and a main-thread handler that keeps the last progress values the worker sent.
 */
public abstract class ProviderCase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected Context app;
    protected ContentResolver resolver;
    protected final Bundle progress = new Bundle();
    protected Handler handler;

    @Before
    public void setUpPhone() {
        Phone.install();
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        BackupUtils.setAppDirectory(BackupUtils.getAppPreferences(app), tmp.getRoot().getPath());
        BYMApplication.getMyContext().setStop(false);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                progress.putAll(msg.getData());
            }
        };
    }

    @After
    public void tearDownPhone() {
        BYMApplication.getMyContext().clearVersion();
    }

    /** Runs a worker on this thread, then delivers its progress messages. */
    protected void run(Runnable worker) {
        worker.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected InputStream open(String file) throws IOException {
        return new BufferedInputStream(new FileInputStream(file));
    }

    /** Inserts a row of column/value pairs and returns its id. */
    protected long insert(Uri uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        return Long.parseLong(resolver.insert(uri, values).getLastPathSegment());
    }

    /** The columns of each row the selection picks, joined by spaces, in insertion order. */
    protected List<String> rows(Uri uri, String where, String... columns) {
        List<String> rows = new ArrayList<String>();
        Cursor c = resolver.query(uri, columns, where, null, "_id");
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < columns.length; i++) {
                row.append(i > 0 ? " " : "").append(c.getString(i));
            }
            rows.add(row.toString());
        }
        c.close();
        return rows;
    }
}
