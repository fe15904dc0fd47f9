package com.obratix.full.cloud.orange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;

import com.obratix.full.R;
import com.obratix.full.gui.FileResultsView;
import com.obratix.full.service.BackupSyncService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.BackupUtils;

@RunWith(RobolectricTestRunner.class)
public class OrangeActivityTest {
    static final String OLD = "backup_2024-01-02-03-04-05.zip";
    static final String NEW = "backup_2024-02-02-03-04-05.zip";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Set<Thread> others;
    private Application app;
    private SharedPreferences prefs;
    private File cloud;
    private File work;

    @Before
    public void setUp() throws Exception {
        others = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        cloud = tmp.newFolder("cloud");
        System.setProperty("orange.stub.root", cloud.getPath());
        System.setProperty("orange.stub.download", tmp.newFolder("download").getPath());
        app = RuntimeEnvironment.getApplication();
        prefs = BackupUtils.getAppPreferences(app);
        work = tmp.newFolder("work");
        BackupUtils.setAppDirectory(prefs, work.getPath() + "/");
    }

    @After
    public void tearDown() throws Exception {
        settle();
        System.clearProperty("orange.stub.root");
        System.clearProperty("orange.stub.download");
    }

    void settle() throws InterruptedException {
        settle(others);
    }

    /** Runs the main looper, delayed tasks too, and joins every thread the app started, until all is done. */
    static void settle(Set<Thread> others) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (boolean busy = true; busy; ) {
            main.runToEndOfTasks();
            busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!others.contains(t) && t.getName().startsWith("Thread-")) {
                    t.join();
                    busy = true;
                }
            }
            busy |= !main.getNextScheduledTaskTime().isZero();
        }
    }

    private OrangeActivity open(Intent intent) {
        return Robolectric.buildActivity(OrangeActivity.class, intent).setup().get();
    }

    private void click(OrangeActivity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        settle();
    }

    /** A new user opens the screen from the menu and links the cloud. */
    private OrangeActivity link() throws InterruptedException {
        OrangeActivity activity = open(null);
        click(activity, R.id.orangeCloud_auth);
        return activity;
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private File backup(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void linkCreatesTheFolderTurnsAutoUploadOnAndUnlinkForgetsIt() throws Exception {
        OrangeActivity activity = open(null);
        assertFalse(activity.findViewById(R.id.orangeCloud_upload).isEnabled());

        click(activity, R.id.orangeCloud_auth);

        assertTrue(new File(cloud, CloudSession.FOLDER_NAME).isDirectory());
        assertEquals("/" + CloudSession.FOLDER_NAME, prefs.getString("orange_folder_id", null));
        assertEquals(activity.getString(R.string.orangeCloudUnLink), ((Button) activity.findViewById(R.id.orangeCloud_auth)).getText());
        assertTrue(activity.findViewById(R.id.orangeCloud_download).isEnabled());
        assertTrue(((CheckBox) activity.findViewById(R.id.orangeCloudAutoUpload)).isChecked());
        assertTrue(BackupUtils.isOrangeAutoUpload(prefs));

        click(activity, R.id.orangeCloud_auth);

        assertNull(prefs.getString("orange_folder_id", null));
        assertFalse(BackupUtils.isOrangeAutoUpload(prefs));
        assertFalse(activity.findViewById(R.id.orangeCloud_upload).isEnabled());
        // a second link finds the folder made by the first
        click(activity, R.id.orangeCloud_auth);
        assertEquals(1, cloud.list().length);
    }

    @Test
    public void uploadSendsTheLocalBackupsTheCloudLacksAndKeepsTheCount() throws Exception {
        OrangeActivity activity = link();
        backup(work, OLD);
        backup(work, NEW);
        File folder = new File(cloud, CloudSession.FOLDER_NAME);
        new File(folder, OLD).createNewFile();

        click(activity, R.id.orangeCloud_upload);

        assertEquals(new HashSet<String>(Arrays.asList(OLD, NEW)), new HashSet<String>(Arrays.asList(folder.list())));
        assertEquals(NEW, read(new File(folder, NEW)));
        assertEquals(0, new File(folder, OLD).length());
        assertEquals(2, BackupUtils.getPreferenceInt(prefs, "orange_cloud_backups_no", 0));
        assertEquals(2, BackupUtils.getPreferenceInt(prefs, "safety_Level", 0));
        assertEquals(activity.getString(R.string.dropboxUploadSuccess), dialogMessage());
    }

    @Test
    public void downloadBringsTheNewestCloudBackupsIntoTheWorkingDirectory() throws Exception {
        OrangeActivity activity = link();
        File folder = new File(cloud, CloudSession.FOLDER_NAME);
        backup(folder, OLD);
        backup(folder, NEW);
        backup(folder, "notes.txt");
        BackupUtils.setPreferenceString(prefs, "max_backups_number", "1");

        click(activity, R.id.orangeCloud_download);

        assertEquals(Arrays.asList(NEW), Arrays.asList(work.list()));
        assertEquals(NEW, read(new File(work, NEW)));
        assertEquals(activity.getString(R.string.dropboxDownloadSuccess), dialogMessage());
    }

    @Test
    public void autoUploadStartsTheSyncServiceWhichUploadsTheLocalBackups() throws Exception {
        backup(work, OLD);
        link();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackupSyncService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BackupSyncService.class, started).create().startCommand(0, 1);
        settle();

        assertTrue(new File(cloud, CloudSession.FOLDER_NAME + "/" + OLD).isFile());
        assertEquals(1, BackupUtils.getPreferenceInt(prefs, "orange_cloud_backups_no", 0));
    }

    @Test
    public void linkFromTheBackupDialogGoesOnToTheBackupWithItsCategories() throws Exception {
        Intent intent = new Intent(app, OrangeActivity.class).putExtra("backup", true).putExtra("words", true);
        OrangeActivity activity = open(intent);
        click(activity, R.id.orangeCloud_auth);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileResultsView.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("backup", false));
        assertTrue(next.getBooleanExtra("words", false));
        assertTrue(BackupUtils.isOrangeAutoUpload(prefs));
    }

    @Test
    public void offlineOrFailedWorkSaysSoAndChangesNothing() throws Exception {
        System.setProperty("orange.stub.download", tmp.newFile("not-a-folder").getPath());
        OrangeActivity activity = open(null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(activity, R.id.orangeCloud_auth);
        assertEquals(activity.getString(R.string.errorsNoNet), dialogMessage());
        assertEquals(0, cloud.list().length);

        shadowOf(cm).setActiveNetworkInfo(online);
        click(activity, R.id.orangeCloud_auth);
        backup(new File(cloud, CloudSession.FOLDER_NAME), OLD);
        click(activity, R.id.orangeCloud_download);

        assertEquals(0, work.list().length);
        assertEquals(activity.getString(R.string.networkError), dialogMessage());
    }
}
