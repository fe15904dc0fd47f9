package com.obratix.full.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.provider.Telephony;
import android.provider.UserDictionary;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.obratix.full.R;
import com.obratix.full.stubs.Phone;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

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
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephony;

import unnamed.BackupUtils;
import unnamed.TaskQueueRunner;

/** Manual backup, cancel, restore and preview, each started as BackupView starts FileResultsView. */
@RunWith(RobolectricTestRunner.class)
public class FileResultsViewTest {
    /** The categories backed up: two items each in the phone stand-in (MMS follows SMS, with none). */
    static final String[] CATEGORIES = {"callLog", "sms", "settings", "words"};
    static final Uri SMS = Uri.parse("content://sms");
    static final Uri[] URIS = {CallLog.Calls.CONTENT_URI, SMS, Settings.System.CONTENT_URI, UserDictionary.Words.CONTENT_URI};

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File dir;
    ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        Phone.install();
        dir = tmp.newFolder("work");
        BackupUtils.setAppDirectory(BackupUtils.getAppPreferences(RuntimeEnvironment.getApplication()), dir.getPath() + File.separator);
        ShadowStatFs.registerStats(dir.getPath() + File.separator, 100000, 100000, 100000);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        addItems(1);
        addItems(2);
    }

    /** Item i of each category: a call, an SMS, a system setting and a word. */
    void addItems(int i) {
        insert(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "555000" + i, CallLog.Calls.DATE, 1000L * i,
                CallLog.Calls.DURATION, 10L * i, CallLog.Calls.TYPE, 1L, CallLog.Calls.NEW, 0L);
        insert(SMS, "address", "555000" + i, "body", "hello " + i, "date", 2000L * i, "type", 1L);
        insert(Settings.System.CONTENT_URI, Settings.System.NAME, "setting" + i, Settings.System.VALUE, "v" + i);
        insert(UserDictionary.Words.CONTENT_URI, UserDictionary.Words.WORD, "word" + i,
                UserDictionary.Words.FREQUENCY, 100L, UserDictionary.Words.LOCALE, "en_US");
    }

    @After
    public void tearDown() {
        BYMApplication.myContext = new MyContext();
        MainActivity.runner = new TaskQueueRunner();
    }

    void insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Long) {
                values.put((String) pairs[i], (Long) pairs[i + 1]);
            } else {
                values.put((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        resolver.insert(uri, values);
    }

    /** Rows whose column holds one of the values. */
    int count(Uri uri, String column, String... values) {
        Cursor c = resolver.query(uri, null, column + " IN (?, ?, ?)", values, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Runs the main looper until the condition holds; the workers and the zip step run on their own threads. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Until MainActivity.runner has no task left and its last worker ended. */
    static void waitForRunner() throws Exception {
        final Field running = TaskQueueRunner.class.getDeclaredField("running");
        running.setAccessible(true);
        idleUntil(() -> !(Boolean) running.get(MainActivity.runner));
    }

    /** The intent BackupView.runBackup()/startRestore() build: "backup" and one flag per category. */
    static Intent intent(boolean backup, String... flags) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileResultsView.class);
        intent.putExtra("backup", backup);
        for (String flag : flags) {
            intent.putExtra(flag, true);
        }
        return intent;
    }

    File[] archives(File folder) {
        return folder.listFiles((d, name) -> name.startsWith("backup_"));
    }

    /** A backup of CATEGORIES to its end: the workers, then the zip step a second later on its own thread. */
    FileResultsView backup() throws Exception {
        final FileResultsView view = Robolectric.buildActivity(FileResultsView.class, intent(true, CATEGORIES)).setup().get();
        waitForRunner();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> view.zipFilesDialog != null && !view.zipFilesDialog.isShowing());
        return view;
    }

    /** The archive unpacked as RestoreFragment does it, and BackupView opened in restore mode with its result. */
    BackupView restoreView(FileResultsView from) {
        Intent intent = RestoreFragment.unpack(from, null, archives(dir)[0].getName());
        BYMApplication.getMyContext().setPermReadCallLog(true);
        BYMApplication.getMyContext().setPermWriteCallLog(true);
        BYMApplication.getMyContext().setPermReadSms(true);
        return Robolectric.buildActivity(BackupView.class, intent).setup().get();
    }

    @Test
    public void backupMakesOneArchiveOfEachCategoryAndTheVersionFileAndCountsThem() throws Exception {
        FileResultsView view = backup();

        File[] archives = archives(dir);
        assertEquals(1, archives.length);
        Set<String> entries = new HashSet<String>();
        for (Object header : new ZipFile(archives[0]).getFileHeaders()) {
            entries.add(((FileHeader) header).getFileName());
        }
        assertEquals(new HashSet<String>(Arrays.asList("version.bkp", "calllog.bkp", "sms.bkp", "mms.bkp",
                "settings.bkp", "words.bkp")), entries);
        String text = view.resultsText.getText().toString();
        for (int id : new int[] {R.string.callLogResults, R.string.smsResults, R.string.settingsResults, R.string.wordsResults}) {
            assertTrue(text, text.contains(view.getString(id) + " 2\n"));
        }
    }

    @Test
    public void cancelStopsTheRunWithoutAnArchive() throws Exception {
        // The workers wait behind this task until the activity is up, so Cancel comes at the first dialog.
        final CountDownLatch gate = new CountDownLatch(1);
        MainActivity.runner.enqueue(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }, "gate");
        final FileResultsView view = Robolectric.buildActivity(FileResultsView.class, intent(true, CATEGORIES)).setup().get();
        gate.countDown();
        long end = System.currentTimeMillis() + 20000;
        while (view.backupCallsDialog == null || !view.backupCallsDialog.isShowing()) {
            assertTrue("no dialog", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        view.backupCallsDialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();

        waitForRunner();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(view.isFinishing());
        assertTrue(BYMApplication.getMyContext().isStop());
        assertEquals(0, archives(dir).length);
        assertEquals(view.getString(R.string.errorsUserAborted), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void restoreOfTheArchiveWritesTheItemsBackShowsTheCountsAndHandsTheSmsRoleBack() throws Exception {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        FileResultsView view = backup();
        // The phone lost both items of each category; it holds another (the sources take their columns from a row).
        for (Uri uri : URIS) {
            resolver.delete(uri, null, null);
        }
        addItems(9);
        BackupView backupView = restoreView(view);
        View start = backupView.findViewById(R.id.startbutton);
        start.performClick();
        // Restoring SMS needs the default SMS role: the user agrees, the system gives it, the user starts again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, shadowOf(backupView).getNextStartedActivity().getAction());
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(backupView.getPackageName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        start.performClick();
        Intent restore = shadowOf(backupView).getNextStartedActivity();
        assertEquals(FileResultsView.class.getName(), restore.getComponent().getClassName());
        // the Backup tab's defaults stay: contacts, not in the archive, is still preselected
        assertTrue(BackupUtils.getAppPreferences(backupView).getBoolean("default_contacts", true));

        FileResultsView restoreView = Robolectric.buildActivity(FileResultsView.class, restore).setup().get();
        waitForRunner();

        assertEquals(3, count(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "5550001", "5550002", "5550009"));
        assertEquals(3, count(SMS, "body", "hello 1", "hello 2", "hello 9"));
        assertEquals(3, count(Settings.System.CONTENT_URI, "name || '=' || value", "setting1=v1", "setting2=v2", "setting9=v9"));
        assertEquals(3, count(UserDictionary.Words.CONTENT_URI, "word || '@' || frequency", "word1@100", "word2@100", "word9@100"));
        String text = restoreView.resultsText.getText().toString();
        for (int id : new int[] {R.string.restoredCallLog, R.string.restoredSms, R.string.restoredSettings, R.string.restoredWords}) {
            assertTrue(text, text.contains(restoreView.getString(id) + " 2\n"));
        }
        Intent handBack = shadowOf(restoreView).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, handBack.getAction());
        assertEquals("com.android.messaging", handBack.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        assertNull("the summary runs once", shadowOf(restoreView).getNextStartedActivity());
    }

    @Test
    public void previewOfARestoreRowShowsItsItemsAsATable() throws Exception {
        final BackupView backupView = restoreView(backup());
        ListView list = (ListView) backupView.findViewById(R.id.optionslist);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.chkTitle);
            if (backupView.getString(R.string.call_log).equals(title.getText().toString())) {
                row = list.getChildAt(i);
            }
        }
        row.findViewById(R.id.chkImage).performClick();
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(backupView).getNextStartedActivity()) != null);

        assertEquals(WebViewActivity.class.getName(), started[0].getComponent().getClassName());
        String url = started[0].getStringExtra("web_preview");
        String page = new String(Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("<TABLE>"));
        assertTrue(page, page.contains("5550001") && page.contains("5550002"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started[0]).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void backupToAWorkingDirectoryThatCantBeWrittenReportsTheStorageError() throws Exception {
        String path = tmp.newFile("not-a-folder").getPath() + File.separator + "backups" + File.separator;
        BackupUtils.setAppDirectory(BackupUtils.getAppPreferences(RuntimeEnvironment.getApplication()), path);
        FileResultsView view = Robolectric.buildActivity(FileResultsView.class, intent(true, CATEGORIES)).setup().get();
        // Its free space can't be read either, so the low space warning comes first.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(view.getString(R.string.warnFreeSpace), shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        waitForRunner();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(BYMApplication.getMyContext().isStorageError());
        assertEquals(view.getString(R.string.errorsStorage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, archives(tmp.getRoot()).length);
        assertEquals(0, archives(dir).length);
    }

    @Test
    public void cancelOnTheLowSpaceWarningClosesWithoutRunning() throws Exception {
        ShadowStatFs.reset();
        for (boolean backup : new boolean[] {true, false}) {
            FileResultsView view = Robolectric.buildActivity(FileResultsView.class, intent(backup, CATEGORIES)).setup().get();
            AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(view.getString(R.string.warnFreeSpace), shadowOf(warning).getMessage().toString());
            warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(view.isFinishing());
        }
        waitForRunner();
        assertEquals(0, dir.list().length);
    }
}
