package com.obratix.full.cloud.orange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.UserDictionary;
import android.widget.TextView;

import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;
import com.obratix.full.gui.FileResultsView;
import com.obratix.full.gui.MainActivity;
import com.obratix.full.gui.MyContext;
import com.obratix.full.receiver.BackupReceiver;
import com.obratix.full.service.BackupService;
import com.obratix.full.stubs.Phone;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.BackupUtils;
import unnamed.TaskQueueRunner;

/** A manual and a scheduled backup with Orange auto-upload on: the archive goes to the cloud and is counted. */
@RunWith(RobolectricTestRunner.class)
public class CloudSessionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Set<Thread> others;
    private Application app;
    private SharedPreferences prefs;
    private File folder;
    private File work;

    @Before
    public void setUp() throws Exception {
        others = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        File cloud = tmp.newFolder("cloud");
        folder = new File(cloud, CloudSession.FOLDER_NAME);
        System.setProperty("orange.stub.root", cloud.getPath());
        System.setProperty("orange.stub.download", tmp.newFolder("download").getPath());
        app = RuntimeEnvironment.getApplication();
        prefs = BackupUtils.getAppPreferences(app);
        work = tmp.newFolder("work");
        BackupUtils.setAppDirectory(prefs, work.getPath() + "/");
        ShadowStatFs.registerStats(work.getPath() + "/", 100000, 100000, 100000);
        BackupUtils.setOrangeAutoUpload(prefs, true);
        Phone.install();
        ContentValues word = new ContentValues();
        word.put(UserDictionary.Words.WORD, "orange");
        app.getContentResolver().insert(UserDictionary.Words.CONTENT_URI, word);
    }

    @After
    public void tearDown() throws Exception {
        OrangeActivityTest.settle(others);
        System.clearProperty("orange.stub.root");
        System.clearProperty("orange.stub.download");
        BYMApplication.myContext = new MyContext();
        MainActivity.runner = new TaskQueueRunner();
    }

    private Set<String> names(File dir) {
        return new HashSet<String>(Arrays.asList(dir.list((d, name) -> name.startsWith("backup_"))));
    }

    /** As BackupView starts FileResultsView: "backup" and the chosen category. */
    private Intent intent() {
        return new Intent(app, FileResultsView.class).putExtra("backup", true).putExtra("words", true);
    }

    @Test
    public void manualBackupUploadsTheArchiveAndKeepsTheCount() throws Exception {
        FileResultsView view = Robolectric.buildActivity(FileResultsView.class, intent()).setup().get();
        OrangeActivityTest.settle(others);

        assertEquals(1, names(work).size());
        assertEquals(names(work), names(folder));
        assertEquals(1, BackupUtils.getPreferenceInt(prefs, "orange_cloud_backups_no", 0));
        assertEquals(1, BackupUtils.getPreferenceInt(prefs, "safety_Level", 0));
        String text = ((TextView) view.findViewById(R.id.resultsText)).getText().toString();
        assertTrue(text, text.contains(view.getString(R.string.backupUploadedToOrangeShort)));
    }

    @Test
    public void aRefusedUploadIsReportedAndNotCounted() throws Exception {
        // a file holds the folder's name, so the folder can be neither found nor made
        folder.createNewFile();
        BackupUtils.setPreferenceInt(prefs, "orange_cloud_backups_no", 3);
        FileResultsView view = Robolectric.buildActivity(FileResultsView.class, intent()).setup().get();
        OrangeActivityTest.settle(others);

        assertEquals(1, names(work).size());
        String text = ((TextView) view.findViewById(R.id.resultsText)).getText().toString();
        assertTrue(text, text.contains(view.getString(R.string.backupUploadedToOrangeError)));
        assertEquals(3, BackupUtils.getPreferenceInt(prefs, "orange_cloud_backups_no", 0));
    }

    @Test
    public void scheduledBackupUploadsTheArchiveAndKeepsTheCount() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("perform_words", true).commit();
        new BackupReceiver().onReceive(app, new Intent(app, BackupReceiver.class));
        Robolectric.buildService(BackupService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        OrangeActivityTest.settle(others);

        assertEquals(1, names(work).size());
        assertEquals(names(work), names(folder));
        assertEquals(1, BackupUtils.getPreferenceInt(prefs, "orange_cloud_backups_no", 0));
        assertFalse(BackupUtils.isBackupSyncNeeded(prefs));
    }
}
