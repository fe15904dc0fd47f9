package com.obratix.full.cloud.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;
import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;
import com.obratix.full.gui.BackupView;
import com.obratix.full.gui.FileResultsView;
import com.obratix.full.gui.MyContext;
import com.obratix.full.gui.RestoreView;
import com.obratix.full.service.BackupService;
import com.obratix.full.service.BackupSyncService;
import com.obratix.full.stubs.DriveServer;
import com.obratix.full.stubs.Phone;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import unnamed.BackupUtils;

@RunWith(RobolectricTestRunner.class)
public class DriveActivityTest {
    private static final String BACKUP = "backup_2024-01-02-03-04-05.zip";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DriveServer server;
    /** The test's own look at the Drive stand-in. */
    private Drive drive;
    private Set<Thread> others;
    private Application app;
    private SharedPreferences prefs;
    private String work;

    @Before
    public void setUp() throws Exception {
        DriveActivity.driveService = null;
        others = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        server = new DriveServer(tmp.newFolder("drive"));
        String url = server.start();
        System.setProperty("drive_root_url", url);
        drive = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), r -> r.getHeaders().setAuthorization("Bearer test"))
                .setRootUrl(url).setApplicationName("test").build();
        app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@gmail.com", "com.google"));
        prefs = BackupUtils.getAppPreferences(app);
        work = tmp.newFolder("work").getPath() + "/";
        BackupUtils.setAppDirectory(prefs, work);
        ShadowStatFs.registerStats(work, 100000, 100000, 100000);
        // AsyncTasks run on threads of their own, which settle() waits for like the app's threads
        ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(r).start());
    }

    @After
    public void tearDown() throws Exception {
        settle();
        server.stop();
        System.clearProperty("drive_root_url");
        System.clearProperty("http.keepAlive");
        DriveActivity.driveService = null;
        BYMApplication.myContext = new MyContext();
    }

    /** Runs the main looper, delayed tasks too, and waits for every thread the app started, until all is done. */
    private void settle() throws InterruptedException {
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

    private DriveActivity open(Intent intent) throws InterruptedException {
        DriveActivity activity = Robolectric.buildActivity(DriveActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private DriveActivity click(DriveActivity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        settle();
        return activity;
    }

    /** A new user links the one account on the phone. */
    private DriveActivity link() throws InterruptedException {
        return click(open(null), R.id.drive_auth);
    }

    private Map<String, File> children(String parentId) throws Exception {
        Map<String, File> result = new TreeMap<String, File>();
        for (File f : drive.files().list().setQ("'" + parentId + "' in parents").execute().getItems()) {
            result.put(f.getTitle(), f);
        }
        return result;
    }

    private String put(String parentId, String title, byte[] data) throws Exception {
        File file = new File().setTitle(title).setParents(Collections.singletonList(new ParentReference().setId(parentId)));
        if (data == null) {
            return drive.files().insert(file.setMimeType("application/vnd.google-apps.folder")).execute().getId();
        }
        return drive.files().insert(file.setMimeType("application/zip"), new ByteArrayContent("application/zip", data)).execute().getId();
    }

    private static void write(String path, byte[] data) throws Exception {
        new java.io.File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        out.write(data);
        out.close();
    }

    private static byte[] read(String path) throws Exception {
        return Files.readAllBytes(Paths.get(path));
    }

    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        out.putNextEntry(new ZipEntry(name));
        out.write(text.getBytes("UTF-8"));
        out.close();
        return bytes.toByteArray();
    }

    @Test
    public void linkCreatesTheBackupFolder() throws Exception {
        DriveActivity activity = link();
        assertEquals("user@gmail.com", BackupUtils.getDriveAccount(prefs));
        Map<String, File> root = children("root");
        assertEquals(Collections.singleton("Backup Your Mobile"), root.keySet());
        assertEquals(root.get("Backup Your Mobile").getId(), BackupUtils.getDriveFolderId(prefs));
        assertTrue(activity.findViewById(R.id.drive_upload).isEnabled());
        assertTrue(BackupUtils.isDriveAutoUpload(prefs));
    }

    @Test
    public void unlinkClearsTheSettings() throws Exception {
        link();
        DriveActivity activity = click(open(null), R.id.drive_auth);
        assertEquals("", BackupUtils.getDriveAccount(prefs));
        assertEquals("", BackupUtils.getDriveFolderId(prefs));
        assertFalse(BackupUtils.isDriveAutoUpload(prefs));
        assertFalse(activity.findViewById(R.id.drive_upload).isEnabled());
    }

    @Test
    public void uploadPutsArchivesAppsAndAppData() throws Exception {
        DriveActivity activity = link();
        write(work + BACKUP, zip("contacts.bkp", "c"));
        write(BackupUtils.getApplicationsDirectory(app) + "a.apk", "apk".getBytes());
        write(BackupUtils.getApplicationsDataDirectory(app) + "a.tar", "data".getBytes());
        click(activity, R.id.drive_upload);
        Map<String, File> folder = children(BackupUtils.getDriveFolderId(prefs));
        assertEquals(new HashSet<String>(Arrays.asList(BACKUP, "apps", "appsData")), folder.keySet());
        assertEquals(Collections.singleton("a.apk"), children(folder.get("apps").getId()).keySet());
        assertEquals(Collections.singleton("a.tar"), children(folder.get("appsData").getId()).keySet());
    }

    @Test
    public void uploadKeepsSameNamedFilesInTheirOwnFolders() throws Exception {
        DriveActivity activity = link();
        byte[] backup = zip("contacts.bkp", "c");
        put(put("root", "Old backups", null), BACKUP, backup);
        write(work + BACKUP, backup);
        write(BackupUtils.getApplicationsDirectory(app) + "com.example", "apk".getBytes());
        write(BackupUtils.getApplicationsDataDirectory(app) + "com.example", "app data".getBytes());
        click(activity, R.id.drive_upload);
        Map<String, File> folder = children(BackupUtils.getDriveFolderId(prefs));
        assertTrue(folder.containsKey(BACKUP));
        Map<String, File> apps = children(folder.get("apps").getId());
        assertEquals(Collections.singleton("com.example"), apps.keySet());
        assertEquals(3L, (long) apps.get("com.example").getFileSize());
        assertEquals(8L, (long) children(folder.get("appsData").getId()).get("com.example").getFileSize());
    }

    @Test
    public void downloadBringsThemBack() throws Exception {
        DriveActivity activity = link();
        String folderId = BackupUtils.getDriveFolderId(prefs);
        put(folderId, BACKUP, "zip".getBytes());
        put(folderId, "backup_2023-01-01-00-00-00.zip", "older".getBytes());
        prefs.edit().putString("max_backups_number", "1").commit();
        put(activity.helper.getOrCreateFolder("apps", folderId), "a.apk", "apk".getBytes());
        put(activity.helper.getOrCreateFolder("appsData", folderId), "a.tar", "data".getBytes());
        click(activity, R.id.drive_download);
        assertEquals("zip", new String(read(work + BACKUP)));
        assertFalse(new java.io.File(work + "backup_2023-01-01-00-00-00.zip").exists());
        assertEquals("apk", new String(read(BackupUtils.getApplicationsDirectory(app) + "a.apk")));
        assertEquals("data", new String(read(BackupUtils.getApplicationsDataDirectory(app) + "a.tar")));
    }

    @Test
    public void browseListsBackupsAndAPickRestores() throws Exception {
        DriveActivity activity = link();
        put(BackupUtils.getDriveFolderId(prefs), BACKUP, zip("contacts.bkp", "c"));
        click(activity, R.id.driveBrowse);
        Intent browse = shadowOf(app).getNextStartedActivity();
        assertEquals(RestoreView.class.getName(), browse.getComponent().getClassName());
        RestoreView restore = Robolectric.buildActivity(RestoreView.class, browse).setup().get();
        settle();
        ListView list = (ListView) restore.findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.txtTitle).performClick();
        settle();
        Intent restoreIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(BackupView.class.getName(), restoreIntent.getComponent().getClassName());
        assertTrue(restoreIntent.getBooleanExtra("contacts", false));
        assertTrue(new java.io.File(work + BACKUP).exists());
    }

    @Test
    public void folderPickerListsAndCreatesFolders() throws Exception {
        DriveActivity activity = click(link(), R.id.driveDirChoose);
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(1, chooser.getListView().getAdapter().getCount());
        assertEquals("Backup Your Mobile", chooser.getListView().getAdapter().getItem(0));
        chooser.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.dirNameId)).setText("Mine");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        File mine = children("root").get("Mine");
        assertEquals(mine.getId(), BackupUtils.getDriveFolderId(prefs));
        assertEquals(mine.getId(), activity.folderId);
    }

    @Test
    public void tickingAutoUploadStartsTheSync() throws Exception {
        DriveActivity activity = link();
        shadowOf(app).clearStartedServices();
        activity.autoUploadCheck.setChecked(false);
        click(activity, R.id.driveAutoUpload);
        assertTrue(BackupUtils.isDriveAutoUpload(prefs));
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(BackupSyncService.class.getName(), sync.getComponent().getClassName());
        write(work + BACKUP, "zip".getBytes());
        Robolectric.buildService(BackupSyncService.class, sync).create().startCommand(0, 1);
        settle();
        assertTrue(children(BackupUtils.getDriveFolderId(prefs)).containsKey(BACKUP));
    }

    @Test
    public void autoUploadUploadsTheNextManualBackup() throws Exception {
        Phone.install();
        click(open(new Intent().putExtra("backup", true).putExtra("words", true)), R.id.drive_auth);
        Intent backup = shadowOf(app).getNextStartedActivity();
        assertEquals(FileResultsView.class.getName(), backup.getComponent().getClassName());
        Robolectric.buildActivity(FileResultsView.class, backup).setup();
        settle();
        Set<String> titles = children(BackupUtils.getDriveFolderId(prefs)).keySet();
        assertEquals(1, titles.size());
        assertTrue(titles.iterator().next().startsWith("backup_"));
    }

    @Test
    public void autoUploadUploadsTheNextScheduledBackup() throws Exception {
        Phone.install();
        link();
        BackupUtils.getDefaultPreferences(app).edit().putBoolean("perform_words", true).commit();
        Robolectric.buildService(BackupService.class).create().startCommand(0, 1);
        settle();
        Set<String> titles = children(BackupUtils.getDriveFolderId(prefs)).keySet();
        assertEquals(1, titles.size());
        assertTrue(titles.iterator().next().startsWith("backup_"));
    }

    @Test
    public void uploadAgainUpdatesTheArchiveInPlaceWhenItsSizeChanged() throws Exception {
        DriveActivity activity = link();
        write(work + BACKUP, "zip".getBytes());
        click(activity, R.id.drive_upload);
        write(work + BACKUP, "longer zip".getBytes());
        click(activity, R.id.drive_upload);
        Map<String, File> folder = children(BackupUtils.getDriveFolderId(prefs));
        assertEquals(Collections.singleton(BACKUP), folder.keySet());
        assertEquals(10L, (long) folder.get(BACKUP).getFileSize());
    }

    @Test
    public void linkWithTwoAccountsAsksWhichAndFindsTheFolderThere() throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account("other@gmail.com", "com.google"));
        String existing = put("root", "Backup Your Mobile", null);
        click(open(null), R.id.drive_auth);
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(picker).clickOnItem(1);
        settle();
        assertEquals("other@gmail.com", BackupUtils.getDriveAccount(prefs));
        assertEquals(existing, BackupUtils.getDriveFolderId(prefs));
        assertEquals(1, children("root").size());
    }

    @Test
    public void linkLeavesTheScreenUnlinkedWhenDriveFails() throws Exception {
        System.setProperty("drive_root_url", System.getProperty("drive_root_url") + "broken/");
        DriveActivity activity = link();
        assertEquals(null, BackupUtils.getDriveAccount(prefs));
        assertEquals(null, BackupUtils.getDriveFolderId(prefs));
        assertEquals(null, DriveActivity.driveService);
        assertFalse(activity.findViewById(R.id.drive_upload).isEnabled());
        assertTrue(children("root").isEmpty());
    }
}
