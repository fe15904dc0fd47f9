package com.obratix.full.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.UserDictionary;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.obratix.full.R;
import com.obratix.full.advanced.AdvancedPrefsActivity;
import com.obratix.full.cloud.drive.DriveActivity;
import com.obratix.full.cloud.dropbox.DropboxActivity;
import com.obratix.full.cloud.onedrive.OneDriveActivity;
import com.obratix.full.cloud.orange.OrangeActivity;
import com.obratix.full.stubs.Phone;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.FutureTask;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import unnamed.BackupUtils;
import unnamed.SafFileHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_SMS,
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app;
    List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() {
        Phone.install();
        app = RuntimeEnvironment.getApplication();
        // the device's shared storage is mounted, so the working directory lies on it
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // onDestroy clears MainActivity's and BackupFragment's static instances
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
        BYMApplication.myContext = new MyContext();
    }

    @Test
    public void newUserAnsweringThePermissionsSeesBothTabsAndTheCategoriesTheDeviceAllows() {
        MainActivity main = launch(MainActivity.class, null);
        assertNull(main.adapter);
        shadowOf(app).getNextStartedActivity(); // the permission request, started after the first-run page
        Intent firstRun = shadowOf(app).getNextStartedActivity();
        assertEquals(FirstRunView.class.getName(), firstRun.getComponent().getClassName());
        assertNull(firstRun.getExtras());
        assertEquals(PERMISSIONS.length, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(app).grantPermissions(PERMISSIONS);
        main.onRequestPermissionsResult(1, PERMISSIONS, new int[PERMISSIONS.length]);
        idle();

        assertEquals("Backup", main.adapter.getPageTitle(0));
        assertEquals("Restore", main.adapter.getPageTitle(1));
        // without root and without the companion provider: no Wi-Fi, APNs or app data
        assertEquals("[contacts, callLog, sms, words, settings, calendar, secure, apps_list_backup, apps]",
                enabledKeys(BackupFragment.getInstance().adapter.getData()).toString());
        launch(MainActivity.class, null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aRefusedPermissionTurnsOffOnlyItsCategory() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CALENDAR);
        MainActivity main = launch(MainActivity.class, null);
        int[] results = new int[PERMISSIONS.length];
        results[6] = PackageManager.PERMISSION_DENIED;
        main.onRequestPermissionsResult(1, PERMISSIONS, results);
        idle();

        assertEquals("[contacts, callLog, sms, words, settings, secure, apps_list_backup, apps]",
                enabledKeys(BackupFragment.getInstance().adapter.getData()).toString());
    }

    @Test
    public void anArchiveInTheWorkingDirectoryShowsInTheRestoreTabAndOpensWithItsCategories() throws Exception {
        makeArchive();
        MainActivity main = start();
        RestoreFragment restore = restoreFragment(main);
        assertEquals(1, restore.items.size());
        assertTrue(restore.items.get(0).file.startsWith("backup_"));

        Intent intent = pick(restore);
        assertEquals(BackupView.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("backup", true));
        assertEquals("[backup, contacts, sms]", new TreeSet<String>(intent.getExtras().keySet()).toString());
        assertTrue(new File(BackupUtils.getContactsFilePath(app, false)).isFile());
        assertEquals(4, BYMApplication.getMyContext().getContactsBackupVersion());

        BackupView view = launch(BackupView.class, intent);
        List<String> shown = new ArrayList<String>();
        for (LabelItem item : view.adapter.getData()) {
            if (item.visible) {
                shown.add(item.key);
            }
        }
        assertEquals("[contacts, sms]", shown.toString());
    }

    @Test
    public void anEncryptedArchiveOpensWithTheBackupPasswordOnly() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("encrypt_backups", true)
                .putString("encrypt_password", "secret").commit();
        makeArchive();
        RestoreFragment restore = restoreFragment(start());
        assertEquals("[backup, contacts, sms]", new TreeSet<String>(pick(restore).getExtras().keySet()).toString());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("encrypt_password", "wrong").commit();
        assertNull(pick(restore));
        assertEquals(app.getString(R.string.errorsOccured), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void deletingAnArchiveAfterTheConfirmationEmptiesTheList() throws Exception {
        String archive = makeArchive();
        RestoreFragment restore = restoreFragment(start());
        listView(restore).getChildAt(0).findViewById(R.id.ibBackupDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(new File(archive).exists());
        assertTrue(restore.items.isEmpty());
    }

    @Test
    public void theSdCardPickedAsWorkingDirectoryTakesTheBackupListsRestoresAndDeletesIt() throws Exception {
        // a card in the phone, served by the documents provider stand-in
        File card = tmp.newFolder("1234-ABCD");
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("public:1234-ABCD",
                card, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true)
                .setFsUuid("1234-ABCD").build());
        for (String word : new String[] {"word1", "word2"}) {
            ContentValues values = new ContentValues();
            values.put(UserDictionary.Words.WORD, word);
            values.put(UserDictionary.Words.FREQUENCY, 100);
            values.put(UserDictionary.Words.LOCALE, "en_US");
            app.getContentResolver().insert(UserDictionary.Words.CONTENT_URI, values);
        }
        MainActivity main = start();
        BackupFragment.getInstance().getView().findViewById(R.id.sd_cardImage).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, open.getAction());
        shadowOf(main).receiveResult(open, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "1234-ABCD:")));
        idle();

        final FileResultsView backup = run(FileResultsViewTest.intent(true, "words"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        FileResultsViewTest.idleUntil(() -> backup.zipFilesDialog != null && !backup.zipFilesDialog.isShowing());
        // the archive is made in the app's folder, then copied to the card on the zip thread
        final File archive = new File(SafFileHelper.getExternalBackupPath()).listFiles((dir, name) -> name.startsWith("backup_"))[0];
        final File onCard = new File(card, "com.obratix.full/" + archive.getName());
        FileResultsViewTest.idleUntil(() -> onCard.length() == archive.length());
        // back on the main screen
        started.get(0).pause().resume();
        idle();
        RestoreFragment restore = restoreFragment(main);
        assertEquals(archive.getName(), restore.items.get(0).file);

        // only the card's copy left, and a word lost: the restore reads the card
        archive.delete();
        Intent intent = pick(restore);
        app.getContentResolver().delete(UserDictionary.Words.CONTENT_URI, "word = 'word1'", null);
        run(new Intent(app, FileResultsView.class).putExtras(intent));
        Cursor words = app.getContentResolver().query(UserDictionary.Words.CONTENT_URI, null, "word = 'word1'", null, null);
        assertEquals(1, words.getCount());
        words.close();

        listView(restore).getChildAt(0).findViewById(R.id.ibBackupDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(onCard.exists());
        assertTrue(restore.items.isEmpty());
    }

    @Test
    public void theMenuOpensEachScreenItNames() {
        MainActivity main = start();
        Object[][] screens = {
                {R.id.menu_settings, PrefsActivity.class, null},
                {R.id.menu_advanced, AdvancedPrefsActivity.class, null},
                {R.id.menu_cloud_drive, DriveActivity.class, null},
                {R.id.menu_cloud_dropbox, DropboxActivity.class, null},
                {R.id.menu_cloud_onedrive, OneDriveActivity.class, null},
                {R.id.menu_cloud_orange, OrangeActivity.class, null},
                {R.id.menu_help, FirstRunView.class, "help"},
                {R.id.menu_faq, FaqView.class, null},
                {R.id.menu_about, FirstRunView.class, "about"},
                {R.id.menu_pp, FirstRunView.class, "pp"},
        };
        for (Object[] screen : screens) {
            assertTrue(shadowOf(main).clickMenuItem((Integer) screen[0]));
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) screen[1]).getName(), intent.getComponent().getClassName());
            if (screen[2] != null) {
                assertTrue(intent.getBooleanExtra((String) screen[2], false));
            }
            Activity opened = launch((Class<? extends Activity>) screen[1], intent);
            assertFalse(opened.isFinishing());
        }
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_exit));
        assertTrue(main.isFinishing());
    }

    MainActivity start() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        MainActivity main = launch(MainActivity.class, null);
        shadowOf(app).getNextStartedActivity(); // the first-run page
        idle();
        return main;
    }

    <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** A FileResultsView run to the end of its workers; the card's free space can't be read here, so past the warning. */
    FileResultsView run(Intent intent) throws Exception {
        FileResultsView view = launch(FileResultsView.class, intent);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        FileResultsViewTest.waitForRunner();
        return view;
    }

    /** Contacts and SMS files with the version file, zipped into the working directory as a backup does. */
    String makeArchive() throws Exception {
        List<String> files = new ArrayList<String>();
        for (String path : new String[]{BackupUtils.getContactsFilePath(app, true), BackupUtils.getSmsFilePath(app, true)}) {
            FileWriter writer = new FileWriter(path);
            writer.write("data");
            writer.close();
            files.add(path);
        }
        BackupUtils.writeVersionFile(app, files);
        return BackupUtils.zipFilesEncrypted(app, files);
    }

    /** The last one: picking the card puts a new one over the tab's. */
    static RestoreFragment restoreFragment(MainActivity main) {
        RestoreFragment restore = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RestoreFragment) {
                restore = (RestoreFragment) fragment;
            }
        }
        return restore;
    }

    static ListView listView(RestoreFragment restore) {
        return (ListView) restore.getView().findViewById(R.id.listView1);
    }

    /** Picks the first backup, lets the unpacking run, and returns the screen it started. */
    Intent pick(RestoreFragment restore) throws Exception {
        listView(restore).getChildAt(0).findViewById(R.id.txtTitle).performClick();
        FutureTask<Void> after = new FutureTask<Void>(new Runnable() {
            public void run() {
            }
        }, null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get();
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> enabledKeys(List<LabelItem> items) {
        List<String> keys = new ArrayList<String>();
        for (LabelItem item : items) {
            if (item.enabled) {
                keys.add(item.key);
            }
        }
        return keys;
    }
}
