package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bookmarks: BookmarksRun over BookmarkProvider, which has no browser provider to read. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkProviderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void backupReportsTheMissingProviderAndWritesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        BackupUtils.setAppDirectory(BackupUtils.getAppPreferences(app), folder.getRoot().getPath());
        Progress handler = new Progress();
        String file = BackupUtils.getBookmarksFilePath(app, true);

        new BookmarksRun(new BookmarkProvider(app.getContentResolver(), app), handler, BackupUtils.openFileOutputStream(file), true, new ArrayList<String>(), app).run();

        assertEquals("provider_not_work", handler.error());
        assertEquals(0, new File(file).length());
    }
}
