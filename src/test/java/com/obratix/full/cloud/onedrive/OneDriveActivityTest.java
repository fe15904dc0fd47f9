package com.obratix.full.cloud.onedrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.obratix.full.R;
import com.obratix.full.gui.BYMApplication;
import com.obratix.full.gui.BackupView;
import com.obratix.full.gui.RestoreView;
import com.obratix.full.service.BackupService;
import com.obratix.full.service.BackupSyncService;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

import unnamed.BackupUtils;

@RunWith(RobolectricTestRunner.class)
public class OneDriveActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File drive;
    private File work;
    private Set<Thread> before;

    @Before
    public void setUp() throws IOException {
        drive = tmp.newFolder("drive");
        work = tmp.newFolder("work");
        System.setProperty("onedrive.stub.root", drive.getPath());
        BackupUtils.setAppDirectory(BackupUtils.getAppPreferences(RuntimeEnvironment.getApplication()),
                work.getPath() + File.separator);
        // AsyncTasks run their background part at once; their results wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
    }

    @After
    public void tearDown() throws InterruptedException {
        settle();
        System.clearProperty("onedrive.stub.root");
        BYMApplication.getMyContext().setOnedriveFiles(null);
        BYMApplication.getMyContext().setOnedriveUtils(null);
    }

    /** Runs posted work and waits for the threads the app started, until nothing is left. */
    private void settle() throws InterruptedException {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean joined = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.isAlive() && thread.getName().startsWith("Thread-")) {
                    thread.join(10000);
                    assertFalse(thread.getName(), thread.isAlive());
                    joined = true;
                }
            }
            if (!joined && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Signs in through SignInActivity's button and opens the OneDriveActivity it starts. */
    private OneDriveActivity signIn() throws InterruptedException {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.signInButton).performClick();
        Intent started = shadowOf(signIn).getNextStartedActivity();
        assertEquals(OneDriveActivity.class.getName(), started.getComponent().getClassName());
        OneDriveActivity activity = Robolectric.buildActivity(OneDriveActivity.class, started).setup().get();
        settle();
        return activity;
    }

    private OneDriveActivity open() throws InterruptedException {
        OneDriveActivity activity = Robolectric.buildActivity(OneDriveActivity.class).setup().get();
        settle();
        return activity;
    }

    private String label(OneDriveActivity activity) {
        return ((Button) activity.findViewById(R.id.onedrive_auth)).getText().toString();
    }

    private String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void signInShowsTheButtonThenOpensOneDriveSilentlyOnceSignedIn() throws Exception {
        SignInActivity first = Robolectric.buildActivity(SignInActivity.class).setup().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.signInButton).getVisibility());
        assertNull(shadowOf(first).getNextStartedActivity());
        signIn();

        SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.signInButton).getVisibility());
        assertEquals(OneDriveActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkSignsInAndFindsOrCreatesTheBackupFolder() throws Exception {
        OneDriveActivity activity = open();
        assertEquals(activity.getString(R.string.onedriveLink), label(activity));
        assertFalse(activity.findViewById(R.id.onedrive_upload).isEnabled());

        activity.findViewById(R.id.onedrive_auth).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        OneDriveActivity linked = Robolectric.buildActivity(OneDriveActivity.class, started).setup().get();
        settle();
        assertEquals(Arrays.asList("BackupYourMobile"), Arrays.asList(drive.list()));
        assertEquals(activity.getString(R.string.onedriveUnLink), label(linked));
        assertTrue(linked.findViewById(R.id.onedrive_upload).isEnabled());

        open();
        assertEquals(Arrays.asList("BackupYourMobile"), Arrays.asList(drive.list()));
    }

    @Test
    public void unlinkSignsOut() throws Exception {
        OneDriveActivity activity = signIn();
        activity.findViewById(R.id.onedrive_auth).performClick();
        assertEquals(activity.getString(R.string.onedriveLink), label(activity));
        assertFalse(activity.findViewById(R.id.onedrive_download).isEnabled());
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.signInButton).getVisibility());
    }

    @Test
    public void uploadPutsArchivesWithoutOverwritingAndAppsWithOverwriting() throws Exception {
        OneDriveActivity activity = signIn();
        write(new File(work, "backup_2021-01-01-00-00-00"), "new");
        write(new File(work, "backup_2020-01-01-00-00-00"), "local");
        write(new File(work, "applications/a.apk"), "apk");
        write(new File(work, "applications/data/a.data"), "data");
        File folder = new File(drive, "BackupYourMobile");
        write(new File(folder, "backup_2020-01-01-00-00-00"), "cloud");
        write(new File(folder, "appsData/a.data"), "old");

        activity.findViewById(R.id.onedrive_upload).performClick();
        settle();
        assertEquals("new", read(new File(folder, "backup_2021-01-01-00-00-00")));
        assertEquals("cloud", read(new File(folder, "backup_2020-01-01-00-00-00")));
        assertEquals("apk", read(new File(folder, "apps/a.apk")));
        assertEquals("data", read(new File(folder, "appsData/a.data")));
        assertEquals(activity.getString(R.string.dropboxUploadSuccess), latestMessage());
        // only the archive that was put counts as a backup on OneDrive
        assertEquals(1, BackupUtils.getPreferenceInt(BackupUtils.getActivityPreferences(activity), "onedrive_backups_no", 0));
    }

    @Test
    public void anUploadThatFailsIsShownAsAnError() throws Exception {
        OneDriveActivity activity = signIn();
        write(new File(work, "backup_2021-01-01-00-00-00"), "new");
        // OneDrive's storage can no longer be reached
        assertTrue(drive.renameTo(new File(tmp.getRoot(), "gone")));

        activity.findViewById(R.id.onedrive_upload).performClick();
        settle();
        assertEquals(activity.getString(R.string.unknownError), latestMessage());
    }

    @Test
    public void downloadBringsArchivesAppsAndAppDataBack() throws Exception {
        OneDriveActivity activity = signIn();
        File folder = new File(drive, "BackupYourMobile");
        write(new File(folder, "backup_2021-01-01-00-00-00"), "zip");
        write(new File(folder, "backup_2020-01-01-00-00-00"), "older");
        write(new File(folder, "apps/a.apk"), "apk");
        write(new File(folder, "appsData/a.data"), "data");
        ShadowStatFs.registerStats(work, 2000, 2000, 2000);
        BackupUtils.getActivityPreferences(activity).edit().putString("max_backups_number", "1").commit();

        activity.findViewById(R.id.onedrive_download).performClick();
        settle();
        // the newest backup alone: the limit is 1 and folders take no place under it
        assertEquals("zip", read(new File(work, "backup_2021-01-01-00-00-00")));
        assertFalse(new File(work, "backup_2020-01-01-00-00-00").exists());
        assertEquals("apk", read(new File(work, "applications/a.apk")));
        assertEquals("data", read(new File(work, "applications/data/a.data")));
        assertEquals(activity.getString(R.string.dropboxDownloadSuccess), latestMessage());
        // the next open counts the archives alone, not the apps and appsData folders
        open();
        assertEquals(2, BackupUtils.getPreferenceInt(BackupUtils.getActivityPreferences(activity), "onedrive_backups_no", 0));
    }

    @Test
    public void aDownloadThatFailsIsShownAsAnError() throws Exception {
        OneDriveActivity activity = signIn();
        write(new File(drive, "BackupYourMobile/backup_2021-01-01-00-00-00"), "zip");
        ShadowStatFs.registerStats(work, 2000, 2000, 2000);

        activity.findViewById(R.id.onedrive_download).performClick();
        // listed, then OneDrive's storage can no longer be reached
        assertTrue(drive.renameTo(new File(tmp.getRoot(), "gone")));
        settle();
        assertFalse(new File(work, "backup_2021-01-01-00-00-00").exists());
        assertEquals(activity.getString(R.string.unknownError), latestMessage());
    }

    @Test
    public void browseListsTheCloudBackupsAndAPickRestoresIt() throws Exception {
        OneDriveActivity activity = signIn();
        File contacts = new File(BackupUtils.getContactsFilePath(activity, true));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
                new File(drive, "BackupYourMobile/backup_2021-01-01-00-00-00")))) {
            zip.putNextEntry(new ZipEntry(contacts.getName()));
            zip.write("BEGIN:VCARD".getBytes(StandardCharsets.UTF_8));
        }
        ShadowStatFs.registerStats(work, 2000, 2000, 2000);

        activity.findViewById(R.id.onedriveBrowse).performClick();
        settle();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertTrue(browse.getBooleanExtra("onedrive_browse", false));
        // nothing comes down before a pick
        assertFalse(new File(work, "backup_2021-01-01-00-00-00").exists());
        RestoreView restore = Robolectric.buildActivity(RestoreView.class, browse).setup().get();
        ListView list = (ListView) restore.findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.txtTitle).performClick();
        settle();
        Intent restoring = shadowOf(restore).getNextStartedActivity();
        assertEquals(BackupView.class.getName(), restoring.getComponent().getClassName());
        assertTrue(restoring.getBooleanExtra("contacts", false));
        assertEquals("BEGIN:VCARD", read(new File(BackupUtils.getContactsFilePath(activity, false))));
    }

    @Test
    public void autoUploadStartsTheSyncThatUploadsTheBackups() throws Exception {
        OneDriveActivity activity = signIn();
        CheckBox box = (CheckBox) activity.findViewById(R.id.onedriveAutoUpload);
        box.setChecked(false);
        assertFalse(BackupUtils.isOneDriveAutoUpload(BackupUtils.getActivityPreferences(activity)));
        // opening the screen again keeps the choice
        assertFalse(((CheckBox) open().findViewById(R.id.onedriveAutoUpload)).isChecked());
        write(new File(work, "backup_2021-01-01-00-00-00"), "new");
        shadowOf(activity).clearStartedServices();

        box.performClick();
        Intent sync = shadowOf(activity).getNextStartedService();
        assertEquals(BackupSyncService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildService(BackupSyncService.class, sync).create().startCommand(0, 1);
        settle();
        assertEquals("new", read(new File(drive, "BackupYourMobile/backup_2021-01-01-00-00-00")));

        // the next scheduled backup goes up as well
        BackupUtils.getDefaultPreferences(activity).edit().putBoolean("perform_settings", true).commit();
        synchronized (BackupUtils.class) { // the archive (zipFilesEncrypted) waits for the service's sign-in
            Robolectric.buildService(BackupService.class).create().startCommand(0, 1);
        }
        settle();
        assertEquals(2, new File(drive, "BackupYourMobile").list((dir, name) -> name.startsWith("backup_")).length);
    }

    @Test
    public void offlineEveryButtonSaysSoAndAutoUploadWaitsForTheNetwork() throws Exception {
        OneDriveActivity activity = signIn();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(activity).clearStartedServices();
        for (int id : new int[] {R.id.onedrive_auth, R.id.onedrive_upload, R.id.onedrive_download, R.id.onedriveBrowse}) {
            ShadowAlertDialog.reset();
            activity.findViewById(id).performClick();
            settle();
            assertEquals(activity.getString(R.string.errorsNoNet), latestMessage());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.onedriveUnLink), label(activity));

        CheckBox box = (CheckBox) activity.findViewById(R.id.onedriveAutoUpload);
        box.setChecked(false);
        BackupUtils.setBackupSyncNeeded(BackupUtils.getActivityPreferences(activity), false);
        box.setChecked(true);
        assertNull(shadowOf(activity).getNextStartedService());
        assertTrue(BackupUtils.isBackupSyncNeeded(BackupUtils.getActivityPreferences(activity)));
    }

    @Test
    public void lowSpaceAsksFirstAndContinueDownloadsOrBrowsesAnyway() throws Exception {
        OneDriveActivity activity = signIn();
        write(new File(drive, "BackupYourMobile/backup_2021-01-01-00-00-00"), "zip");

        activity.findViewById(R.id.onedrive_download).performClick();
        assertEquals(activity.getString(R.string.warnFreeSpace), latestMessage());
        assertFalse(new File(work, "backup_2021-01-01-00-00-00").exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("zip", read(new File(work, "backup_2021-01-01-00-00-00")));

        activity.findViewById(R.id.onedriveBrowse).performClick();
        assertEquals(activity.getString(R.string.warnFreeSpace), latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(RestoreView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadKeepsRemoteNamesInsideTheDestination() throws Exception {
        OneDriveActivity activity = signIn();
        write(new File(drive, "BackupYourMobile/backup_x"), "zip");
        for (String name : new String[] {"../escaped", "..", "a\\b"}) {
            JSONObject item = new JSONObject().put("id", "file.BackupYourMobile%2Fbackup_x").put("name", name);
            assertFalse(name, activity.syncHelper.downloadFile(item, work.getPath(), activity));
        }
        assertFalse(new File(tmp.getRoot(), "escaped").exists());
        assertFalse(new File(work, "a\\b").exists());
    }
}
