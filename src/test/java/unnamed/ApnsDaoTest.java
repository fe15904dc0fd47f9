package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.obratix.full.stubs.Phone;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The APN list (ApnsRunnable) and the preferred APN (ApnsPrefRunnable), both over one ApnsDao as FileResultsView runs them. */
@RunWith(RobolectricTestRunner.class)
public class ApnsDaoTest {
    private static final Uri CARRIERS = Uri.parse("content://telephony/carriers");
    private static final Uri PREFERRED = Uri.parse("content://telephony/carriers/preferapn");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Progress handler = new Progress();
    private final Progress preferredHandler = new Progress();
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Phone.install();
        BackupUtils.setAppDirectory(BackupUtils.getAppPreferences(app), folder.getRoot().getPath());
        resolver = app.getContentResolver();
    }

    private void apn(Uri uri, String name, String apn, String mcc) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Carriers.NAME, name);
        values.put(Telephony.Carriers.APN, apn);
        values.put(Telephony.Carriers.MCC, mcc);
        values.put(Telephony.Carriers.NUMERIC, mcc + "10");
        resolver.insert(uri, values);
    }

    private void backUp() {
        ApnsDataAccess dao = new ApnsDao(resolver);
        new ApnsRunnable(dao, handler, BackupUtils.openFileOutputStream(BackupUtils.getApnsFilePath(app, true)), true, new ArrayList<String>()).run();
        new ApnsPrefRunnable(dao, preferredHandler, BackupUtils.openFileOutputStream(BackupUtils.getApnsPreferredFilePath(app, true)), true, new ArrayList<String>()).run();
        resolver.delete(CARRIERS, null, null);
    }

    private void restore() throws IOException {
        ApnsDataAccess dao = new ApnsDao(resolver, false);
        new ApnsRunnable(dao, handler, Progress.unzipped(BackupUtils.getApnsFilePath(app, true), BackupUtils.getApnsFilePath(app, false)), false).run();
        new ApnsPrefRunnable(dao, preferredHandler, Progress.unzipped(BackupUtils.getApnsPreferredFilePath(app, true), BackupUtils.getApnsPreferredFilePath(app, false)), false).run();
    }

    private Cursor query(Uri uri, String selection, String... args) {
        return resolver.query(uri, null, selection, args, null);
    }

    @Test
    public void apnsAndThePreferredOneComeBack() throws IOException {
        apn(CARRIERS, "Home", "internet", "222");
        apn(CARRIERS, "Picture messages", "mms", "222");
        apn(PREFERRED, "Home", "internet", "222");
        backUp();

        restore();

        assertEquals(2, handler.get("restored"));
        assertEquals(1, preferredHandler.get("restored"));
        Cursor home = query(CARRIERS, "name = ? AND apn = ? AND mcc = ? AND numeric = ?", "Home", "internet", "222", "22210");
        Cursor mms = query(CARRIERS, "name = ? AND apn = ?", "Picture messages", "mms");
        assertEquals(1, home.getCount());
        assertEquals(1, mms.getCount());
        home.moveToFirst();
        Cursor preferred = query(PREFERRED, "apn_id = ?", home.getString(home.getColumnIndex("_id")));
        assertEquals(1, preferred.getCount());
    }

    @Test
    public void anApnWhoseEndMarkerIsSplitBetweenTwoReadsComesBack() throws IOException {
        // this name makes each record 201 bytes long, and a restore reads 200 bytes at a time
        String name = StringUtils.repeat("H", 124);
        apn(CARRIERS, name, "internet", "222");
        apn(PREFERRED, name, "internet", "222");
        backUp();

        restore();

        assertEquals(1, handler.get("restored"));
        assertEquals(1, preferredHandler.get("restored"));
        assertEquals(1, query(CARRIERS, "name = ? AND apn = ?", name, "internet").getCount());
    }

    @Test
    public void anApnWithNeitherNameNorApnIsLeftOut() throws IOException {
        apn(CARRIERS, "Home", "internet", "222");
        apn(CARRIERS, "", "", "310");
        backUp();

        restore();

        assertEquals(1, handler.get("restored"));
        assertEquals(1, query(CARRIERS, null).getCount());
    }
}
