package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.obratix.full.stubs.Phone;

import java.io.IOException;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** System settings (SettingsRunTask over SystemSettingsStore) and secure settings (GenericRunTask over SecureSettingsStore). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Progress handler = new Progress();
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Phone.install();
        BackupUtils.setAppDirectory(BackupUtils.getAppPreferences(app), folder.getRoot().getPath());
        resolver = app.getContentResolver();
    }

    private void put(Uri uri, String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        resolver.insert(uri, values);
    }

    private String value(Uri uri, String name) {
        Cursor c = resolver.query(uri, null, "name = ?", new String[]{name}, null);
        String value = c.moveToFirst() ? c.getString(c.getColumnIndex("value")) : null;
        c.close();
        return value;
    }

    @Test
    public void systemSettingsComeBackAndAnExistingOneIsKept() throws IOException {
        Uri uri = Settings.System.CONTENT_URI;
        put(uri, "screen_brightness", "120");
        put(uri, "font_scale", "1.1");
        put(uri, "ringtone", "bell");
        String file = BackupUtils.getSettingsFilePath(app, true);
        new SettingsRunTask(new SystemSettingsStore(resolver), handler, BackupUtils.openFileOutputStream(file), true, new ArrayList<String>()).run();
        resolver.delete(uri, "name <> ?", new String[]{"ringtone"});
        put(uri, "ringtone", "chime");

        new SettingsRunTask(new SystemSettingsStore(resolver), handler, Progress.unzipped(file, BackupUtils.getSettingsFilePath(app, false)), false).run();

        assertEquals(2, handler.get("restored"));
        assertEquals("120", value(uri, "screen_brightness"));
        assertEquals("1.1", value(uri, "font_scale"));
        assertEquals("bell", value(uri, "ringtone"));
    }

    @Test
    public void secureSettingsAreRestoredThroughTheCompanionProvider() throws IOException {
        Uri uri = Settings.Secure.CONTENT_URI;
        put(uri, "location_mode", "3");
        put(uri, "default_input_method", "latin");
        put(uri, "parental_control_enabled", "1");
        String file = BackupUtils.getSecureFilePath(app, true);
        new GenericRunTask(new SecureSettingsStore(resolver), handler, BackupUtils.openFileOutputStream(file), true, new ArrayList<String>()).run();
        resolver.delete(uri, "name <> ?", new String[]{"parental_control_enabled"});

        new GenericRunTask(new SecureSettingsStore(resolver), handler, Progress.unzipped(file, BackupUtils.getSecureFilePath(app, false)), false).run();

        assertEquals(2, handler.get("restored"));
        assertEquals("3", value(SecureSettingsStore.secureUri, "location_mode"));
        assertEquals("latin", value(SecureSettingsStore.secureUri, "default_input_method"));
        assertEquals(null, value(SecureSettingsStore.secureUri, "parental_control_enabled"));
    }
}
