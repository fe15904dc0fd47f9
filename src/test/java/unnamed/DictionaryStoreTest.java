package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.UserDictionary;

import com.obratix.full.stubs.Phone;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** User words: UserDictionaryTask over DictionaryStore. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryStoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void word(ContentResolver resolver, String word, int frequency, String locale) {
        ContentValues values = new ContentValues();
        values.put(UserDictionary.Words.WORD, word);
        values.put(UserDictionary.Words.FREQUENCY, frequency);
        values.put(UserDictionary.Words.LOCALE, locale);
        resolver.insert(UserDictionary.Words.CONTENT_URI, values);
    }

    @Test
    public void wordsComeBackAndAKnownWordIsKept() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Phone.install();
        BackupUtils.setAppDirectory(BackupUtils.getAppPreferences(app), folder.getRoot().getPath());
        ContentResolver resolver = app.getContentResolver();
        Progress handler = new Progress();
        word(resolver, "Obratix", 250, "en_US");
        word(resolver, "ciao", 120, "it_IT");
        word(resolver, "kept", 1, "en_GB");
        String file = BackupUtils.getWordsFilePath(app, true);
        new UserDictionaryTask(new DictionaryStore(resolver), handler, BackupUtils.openFileOutputStream(file), true, new ArrayList<String>()).run();
        // a new phone's empty dictionary; a second restore then keeps the words it has
        resolver.delete(UserDictionary.Words.CONTENT_URI, null, null);
        String restoreFile = BackupUtils.getWordsFilePath(app, false);

        new UserDictionaryTask(new DictionaryStore(resolver), handler, Progress.unzipped(file, restoreFile), false).run();
        assertEquals(3, handler.get("restored"));
        new UserDictionaryTask(new DictionaryStore(resolver), handler, new FileInputStream(restoreFile), false).run();

        assertEquals(0, handler.get("restored"));
        Cursor c = resolver.query(UserDictionary.Words.CONTENT_URI, null, null, null, "word");
        assertEquals(3, c.getCount());
        c.moveToFirst();
        assertEquals("Obratix 250 en_US", c.getString(c.getColumnIndex("word")) + " " + c.getInt(c.getColumnIndex("frequency")) + " " + c.getString(c.getColumnIndex("locale")));
        c.moveToNext();
        assertEquals("ciao 120 it_IT", c.getString(c.getColumnIndex("word")) + " " + c.getInt(c.getColumnIndex("frequency")) + " " + c.getString(c.getColumnIndex("locale")));
    }
}
