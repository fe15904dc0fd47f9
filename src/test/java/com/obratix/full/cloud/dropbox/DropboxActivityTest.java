package com.obratix.full.cloud.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2Base;
import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;
import com.obratix.full.gui.BackupView;
import com.obratix.full.gui.FileLabelItem;
import com.obratix.full.gui.FileResultsView;
import com.obratix.full.gui.RestoreView;
import com.obratix.full.service.BackupService;
import com.obratix.full.service.BackupSyncService;
import com.obratix.full.stubs.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import unnamed.BackupUtils;

@RunWith(RobolectricTestRunner.class)
public class DropboxActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private DropboxStubServer server;
    private File remote;
    private File work;
    private PausedExecutorService executor;
    private Set<Thread> threadsBefore;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetClient();
        remote = tmp.newFolder("dropbox");
        server = new DropboxStubServer(remote, 2);
        System.setProperty("dropbox.stub.url", server.start());
        work = tmp.newFolder("work");
        BackupUtils.setAppDirectory(BackupUtils.getAppPreferences(app), work.getPath() + File.separator);
        ShadowStatFs.registerStats(work.getPath() + File.separator, 100000, 100000, 100000);
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // Its worker thread exists from here on, so settle() leaves it alone.
        executor.execute(new Runnable() {
            public void run() {
            }
        });
        executor.runAll();
        threadsBefore = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty("dropbox.stub.url");
        resetClient();
        AuthActivity.result = null;
        BYMApplication.getMyContext().setDropboxFiles(null);
        BYMApplication.getMyContext().setDropboxUtils(null);
        BYMApplication.getMyContext().setStop(false);
        executor.shutdownNow();
    }

    private static void resetClient() throws Exception {
        Field client = DropboxClientHolder.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, null);
    }

    /** Runs queued AsyncTasks, the threads the code started and the main looper until all are done. */
    private void settle() throws InterruptedException {
        boolean busy = true;
        while (busy) {
            busy = executor.runAll() > 0;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!threadsBefore.contains(thread) && thread.getName().startsWith("Thread-") && thread.isAlive()) {
                    thread.join();
                    busy = true;
                }
            }
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private File put(File dir, String name, String text) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String[] backups(File dir) {
        return dir.list(new FilenameFilter() {
            public boolean accept(File d, String name) {
                return name.startsWith("backup_");
            }
        });
    }

    private SharedPreferences prefs() {
        return BackupUtils.getAppPreferences(app);
    }

    @Test
    public void linkStoresTheTokenAndCountsTheBackupsThere() throws Exception {
        put(remote, "backup_2020-01-01-10-00-00", "one");
        put(remote, "backup_2020-01-02-10-00-00", "two");
        put(remote, "backup_2020-01-03-10-00-00", "three");
        ActivityController<DropboxActivity> controller = Robolectric.buildActivity(DropboxActivity.class).setup();
        DropboxActivity activity = controller.get();
        Button auth = (Button) activity.findViewById(R.id.dropbox_auth);
        assertEquals(activity.getString(R.string.dropboxLink), auth.getText().toString());
        assertFalse(activity.findViewById(R.id.dropbox_upload).isEnabled());

        auth.performClick();
        assertEquals(AuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The sign-in service's part: the browser round trip hands the token back through AuthActivity.
        AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "token-1")
                .putExtra("UID", "7");
        controller.pause().resume();
        settle();

        assertEquals("token-1", prefs().getString("access-token", null));
        assertEquals(3, prefs().getInt("dropbox_backups_no", 0));
        assertEquals(activity.getString(R.string.dropboxUnLink), auth.getText().toString());
        assertTrue(activity.findViewById(R.id.dropbox_upload).isEnabled());
        // The two newest backups come down at once.
        assertEquals("three", read(new File(work, "backup_2020-01-03-10-00-00")));
        assertEquals("two", read(new File(work, "backup_2020-01-02-10-00-00")));
        assertFalse(new File(work, "backup_2020-01-01-10-00-00").exists());
    }

    /** Starts DropboxActivity with a stored token, as after an earlier link. */
    private DropboxActivity linked() throws Exception {
        prefs().edit().putString("access-token", "token-1").commit();
        DropboxActivity activity = Robolectric.buildActivity(DropboxActivity.class).setup().get();
        settle();
        return activity;
    }

    private String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void uploadPutsArchivesAppsAndAppDataAndSkipsAppsAlreadyThere() throws Exception {
        put(work, "backup_2020-01-01-10-00-00", "archive");
        File apps = new File(work, "applications");
        put(apps, "a.apk", "a");
        put(apps, "b.apk", "new b");
        put(new File(apps, "data"), "a.tar", "data");
        put(new File(remote, "apps"), "b.apk", "old b");
        DropboxActivity activity = linked();

        activity.findViewById(R.id.dropbox_upload).performClick();
        settle();

        assertEquals("archive", read(new File(remote, "backup_2020-01-01-10-00-00")));
        assertEquals("a", read(new File(remote, "apps/a.apk")));
        assertEquals("old b", read(new File(remote, "apps/b.apk")));
        assertEquals("data", read(new File(remote, "appsData/a.tar")));
        assertEquals(activity.getString(R.string.dropboxUploadSuccess), latestMessage());
    }

    @Test
    public void downloadBringsBackupsAppsAndAppDataBack() throws Exception {
        put(remote, "backup_2020-01-01-10-00-00", "one");
        put(remote, "backup_2020-01-02-10-00-00", "two");
        put(remote, "backup_2020-01-03-10-00-00", "three");
        put(new File(remote, "apps"), "a.apk", "a");
        put(new File(remote, "appsData"), "a.tar", "data");
        DropboxActivity activity = linked();

        activity.findViewById(R.id.dropbox_download).performClick();
        settle();

        assertEquals("one", read(new File(work, "backup_2020-01-01-10-00-00")));
        assertEquals("two", read(new File(work, "backup_2020-01-02-10-00-00")));
        assertEquals("three", read(new File(work, "backup_2020-01-03-10-00-00")));
        assertEquals("a", read(new File(work, "applications/a.apk")));
        assertEquals("data", read(new File(work, "applications/data/a.tar")));
        assertEquals(activity.getString(R.string.dropboxDownloadSuccess), latestMessage());
    }

    @Test
    public void downloadFetchesTheNewestBackupsUpToTheLimit() throws Exception {
        put(remote, "backup_2020-01-01-10-00-00", "one");
        put(remote, "backup_2020-01-02-10-00-00", "two");
        put(remote, "backup_2020-01-03-10-00-00", "three");
        prefs().edit().putString("max_backups_number", "2").commit();
        DropboxActivity activity = linked();
        // Linking brought the two newest down; the download must pick them itself.
        for (String name : backups(work)) {
            assertTrue(new File(work, name).delete());
        }

        activity.findViewById(R.id.dropbox_download).performClick();
        settle();

        assertEquals(new HashSet<String>(Arrays.asList("backup_2020-01-02-10-00-00", "backup_2020-01-03-10-00-00")),
                new HashSet<String>(Arrays.asList(backups(work))));
    }

    @Test
    public void browseListsTheBackupsInRestoreViewAndAPickRestores() throws Exception {
        File contacts = put(work, "contacts.bkp", "BEGIN:VCARD");
        File archive = new File(BackupUtils.zipFilesEncrypted(app, Arrays.asList(contacts.getPath())));
        Files.move(archive.toPath(), new File(remote, archive.getName()).toPath());
        DropboxActivity activity = linked();
        // Linking brought the newest backups down; the pick must fetch it again.
        assertTrue(archive.delete());

        activity.findViewById(R.id.dropboxBrowse).performClick();
        settle();
        Intent browse = shadowOf(app).getNextStartedActivity();
        assertTrue(browse.getBooleanExtra("dropbox_browse", false));
        RestoreView restore = Robolectric.buildActivity(RestoreView.class, browse).setup().get();
        ListView list = (ListView) restore.findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(archive.getName(), ((FileLabelItem) list.getAdapter().getItem(0)).file);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.txtTitle).performClick();
        settle();

        Intent restoreIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(BackupView.class.getName(), restoreIntent.getComponent().getClassName());
        assertTrue(restoreIntent.getBooleanExtra("contacts", false));
        assertEquals("BEGIN:VCARD", read(new File(BackupUtils.getContactsFilePath(app, false))));
    }

    @Test
    public void autoUploadMakesTheNextBackupsUpload() throws Exception {
        DropboxActivity activity = linked();
        CheckBox box = (CheckBox) activity.findViewById(R.id.dropboxAutoUpload);
        // Linking switched it on; the user turns it off and on again.
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(BackupUtils.isDropboxAutoUpload(prefs()));
        // opening the screen again keeps the choice
        assertFalse(((CheckBox) linked().findViewById(R.id.dropboxAutoUpload)).isChecked());
        while (shadowOf(app).getNextStartedService() != null) {
        }
        box.performClick();
        assertTrue(BackupUtils.isDropboxAutoUpload(prefs()));
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(BackupSyncService.class.getName(), sync.getComponent().getClassName());

        // The sync sends the backups Dropbox lacks.
        put(work, "backup_2020-01-01-10-00-00", "pending");
        Robolectric.buildService(BackupSyncService.class, sync).create().startCommand(0, 1);
        settle();
        assertEquals("pending", read(new File(remote, "backup_2020-01-01-10-00-00")));

        // The next scheduled backup goes up as well.
        Phone.install();
        BackupUtils.setPreferenceBoolean(BackupUtils.getDefaultPreferences(app), "perform_words", true);
        Robolectric.buildService(BackupService.class).create().startCommand(0, 2);
        settle();
        assertEquals(2, backups(remote).length);
    }

    @Test
    public void autoUploadAfterTheBackupChoiceRunsTheBackupAndUploadsIt() throws Exception {
        Phone.install();
        prefs().edit().putString("access-token", "token-1").commit();
        // BackupFragment's cloud warning opens DropboxActivity with the chosen categories.
        Intent choice = new Intent(app, DropboxActivity.class).putExtra("backup", true).putExtra("words", true);
        Robolectric.buildActivity(DropboxActivity.class, choice).setup();
        settle();

        Intent results = shadowOf(app).getNextStartedActivity();
        assertEquals(FileResultsView.class.getName(), results.getComponent().getClassName());
        Robolectric.buildActivity(FileResultsView.class, results).setup();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertEquals(1, backups(remote).length);
        assertEquals(backups(work)[0], backups(remote)[0]);
    }

    @Test
    public void unlinkEndsTheLinkAndKeepsTheOtherSettingsAndALinkUsesTheNewAccount() throws Exception {
        DropboxActivity activity = linked();
        Button auth = (Button) activity.findViewById(R.id.dropbox_auth);

        auth.performClick();

        assertEquals(activity.getString(R.string.dropboxLink), auth.getText().toString());
        assertFalse(activity.findViewById(R.id.dropbox_upload).isEnabled());
        assertNull(prefs().getString("access-token", null));
        assertEquals(work.getPath() + File.separator, BackupUtils.getAppDirectory(prefs()));
        ActivityController<DropboxActivity> controller = Robolectric.buildActivity(DropboxActivity.class).setup();
        assertFalse(controller.get().linked);

        AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:").putExtra("ACCESS_SECRET", "token-2")
                .putExtra("UID", "8");
        controller.pause().resume();
        settle();
        // The client now sends the new account's token.
        Field raw = DbxClientV2Base.class.getDeclaredField("_client");
        raw.setAccessible(true);
        Object client = raw.get(DropboxClientHolder.getClient());
        Field credential = client.getClass().getDeclaredField("credential");
        credential.setAccessible(true);
        assertEquals("token-2", ((DbxCredential) credential.get(client)).getAccessToken());
    }

    @Test
    public void anUploadErrorStopsTheAppUploadsAndIsShown() throws Exception {
        DropboxActivity activity = linked();
        put(work, "backup_2020-01-01-10-00-00", "local");
        put(remote, "backup_2020-01-01-10-00-00", "other");
        put(new File(work, "applications"), "a.apk", "a");

        activity.findViewById(R.id.dropbox_upload).performClick();
        settle();

        assertEquals("other", read(new File(remote, "backup_2020-01-01-10-00-00")));
        assertFalse(new File(remote, "apps/a.apk").exists());
        assertTrue(latestMessage().contains("conflict"));
    }

    @Test
    public void uploadWithDropboxUnreachableShowsAnError() throws Exception {
        DropboxActivity activity = linked();
        put(work, "backup_2020-01-01-10-00-00", "local");
        server.stop();

        activity.findViewById(R.id.dropbox_upload).performClick();
        settle();

        assertFalse(latestMessage().equals(activity.getString(R.string.dropboxUploadSuccess)));
    }

    @Test
    public void browseWithDropboxUnreachableOpensAnEmptyList() throws Exception {
        DropboxActivity activity = linked();
        server.stop();

        activity.findViewById(R.id.dropboxBrowse).performClick();
        settle();

        RestoreView restore = Robolectric.buildActivity(RestoreView.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(0, ((ListView) restore.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void offlineOrShortOfSpaceTheButtonsWarnFirst() throws Exception {
        put(remote, "backup_2020-01-01-10-00-00", "one");
        DropboxActivity activity = linked();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (int id : new int[] {R.id.dropbox_auth, R.id.dropbox_upload, R.id.dropbox_download, R.id.dropboxBrowse}) {
            ShadowAlertDialog.reset();
            activity.findViewById(id).performClick();
            settle();
            assertEquals(activity.getString(R.string.errorsNoNet), latestMessage());
        }
        assertTrue(activity.linked);
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        new File(work, "backup_2020-01-01-10-00-00").delete();
        ShadowStatFs.registerStats(work.getPath() + File.separator, 100, 100, 100);
        activity.findViewById(R.id.dropboxBrowse).performClick();
        assertEquals(activity.getString(R.string.warnFreeSpace), latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        activity.findViewById(R.id.dropbox_download).performClick();
        assertEquals(activity.getString(R.string.warnFreeSpace), latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("one", read(new File(work, "backup_2020-01-01-10-00-00")));
    }
}
