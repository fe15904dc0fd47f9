package com.obratix.full.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.obratix.full.R;
import com.obratix.full.stubs.Phone;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.BackupUtils;
import unnamed.SuShell;

@RunWith(RobolectricTestRunner.class)
public class AdvancedPrefsActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AdvancedPrefsActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AdvancedPrefsActivity.class).setup().get();
        prefs = BackupUtils.getAppPreferences(activity.getApplicationContext());
    }

    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void check(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void overwriteBoxIsReadByTheNextRestore() {
        check(R.id.overwriteChk);
        assertTrue(BackupUtils.isRestoreOverwrite(prefs));
        check(R.id.overwriteChk);
        assertFalse(BackupUtils.isRestoreOverwrite(prefs));
    }

    @Test
    public void defaultCalendarBoxIsReadByTheNextRestore() {
        check(R.id.toDefaultCalendarChk);
        // as CalendarDao reads it when it picks an event's calendar
        assertTrue(BackupUtils.isPreferenceTrue(prefs, "to_default_calendar"));
    }

    @Test
    public void ungroupedBoxMakesUngroupedContactsVisibleToTheNextBackup() {
        Phone.install();
        ContentResolver resolver = activity.getContentResolver();
        ContentValues account = new ContentValues();
        account.put(ContactsContract.Settings.ACCOUNT_NAME, "me");
        account.put(ContactsContract.Settings.UNGROUPED_VISIBLE, 0);
        resolver.insert(ContactsContract.Settings.CONTENT_URI, account);

        check(R.id.ungrupedChk);
        // the screen-on box, on then off, stores only screen_on
        check(R.id.screenOnChk);
        check(R.id.screenOnChk);

        assertFalse(BackupUtils.isPreferenceTrue(prefs, "screen_on"));
        assertTrue(BackupUtils.isPreferenceTrue(prefs, "contacts_ungruped"));
        Cursor c = resolver.query(ContactsContract.Settings.CONTENT_URI, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(c.getColumnIndex(ContactsContract.Settings.UNGROUPED_VISIBLE)));
        c.close();
    }

    @Test
    public void spinnerSetsHowManyBackupsAreKept() {
        assertEquals(15, BackupUtils.getMaxBackupsNumber(activity));
        List<String> numbers = Arrays.asList(activity.getResources().getStringArray(R.array.backupNumber));
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(numbers.indexOf("3"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", prefs.getString("max_backups_number", null));
        assertEquals(3, BackupUtils.getMaxBackupsNumber(activity));
    }

    @Test
    public void pickerListsDirectoriesCreatesOneAndTheNextBackupIsWrittenThere() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
        assertTrue(new File(storage, "Music").mkdir() && new File(storage, "notes.txt").createNewFile());

        check(R.id.dirChoose);
        AlertDialog warning = latestDialog();
        assertEquals(activity.getString(R.string.warnKitKatSDCardMsg), shadowOf(warning).getMessage());
        click(warning, AlertDialog.BUTTON_POSITIVE);

        AlertDialog picker = latestDialog();
        assertTrue(shadowOf(picker).getItems()[0].toString().startsWith(storage.getPath() + " - ("));
        shadowOf(picker).clickOnItem(0);
        picker = latestDialog();
        List<CharSequence> items = Arrays.asList(shadowOf(picker).getItems());
        assertTrue(items.contains("Music") && items.contains("Android") && !items.contains("notes.txt"));

        click(picker, AlertDialog.BUTTON_NEGATIVE);
        AlertDialog create = latestDialog();
        ((EditText) create.findViewById(R.id.dirNameId)).setText("Backups");
        click(create, AlertDialog.BUTTON_POSITIVE);

        assertEquals(activity.getString(R.string.dirCreateSuccess), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(storage, "Backups").isDirectory());
        assertEquals(storage.getPath() + "/Backups/", BackupUtils.getWorkingDirectory(activity));
    }

    @Test
    public void rootToggleStoresTheRootToolsAnswer() {
        boolean busybox = com.stericson.roottools.b.a("busybox");
        CheckBox root = activity.findViewById(R.id.rootChk);
        check(R.id.rootChk);
        AlertDialog dialog = latestDialog();
        if (!busybox) {
            // refused: the box is unchecked again and BusyBox is offered
            assertFalse(root.isChecked());
            assertEquals(activity.getString(R.string.advancedBusyBoxInstallInfo), shadowOf(dialog).getMessage());
            click(dialog, AlertDialog.BUTTON_POSITIVE);
            Intent market = shadowOf(activity).getNextStartedActivity();
            assertEquals("market://details?id=stericson.busybox", market.getDataString());
        } else {
            assertEquals(activity.getString(R.string.advancedRootWarn), shadowOf(dialog).getMessage());
            click(dialog, AlertDialog.BUTTON_POSITIVE);
            boolean rooted = SuShell.isRooted();
            assertEquals(rooted, root.isChecked());
            assertEquals(rooted, activity.bymCpBox.isEnabled());
        }
        assertEquals(busybox && SuShell.isRooted(), BackupUtils.isPreferenceTrue(prefs, "root_access"));
    }

    @Test
    public void uncheckingRootAsksForARestartAndStoresFalse() {
        BackupUtils.setPreferenceBoolean(prefs, "root_access", true);
        activity = Robolectric.buildActivity(AdvancedPrefsActivity.class).setup().get();
        assertTrue(((CheckBox) activity.findViewById(R.id.rootChk)).isChecked());
        check(R.id.rootChk);
        assertEquals(activity.getString(R.string.restartNeeded), shadowOf(latestDialog()).getMessage());
        assertFalse(BackupUtils.isPreferenceTrue(prefs, "root_access"));
    }

    @Test
    public void pickerRefusesAnEmptyNameAndWarnsOnlyOnce() {
        File storage = Environment.getExternalStorageDirectory();
        check(R.id.dirChoose);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        AlertDialog create = latestDialog();
        click(create, AlertDialog.BUTTON_POSITIVE);
        // nothing is tried: no toast, no error dialog, nothing stored
        assertNull(ShadowToast.getLatestToast());
        assertSame(create, latestDialog());
        assertNull(BackupUtils.getAppDirectory(prefs));

        // the warning is not shown again: the picker opens on external storage, and Select stores it
        check(R.id.dirChoose);
        AlertDialog picker = latestDialog();
        assertEquals(storage.getPath(), shadowOf(picker).getTitle());
        click(picker, AlertDialog.BUTTON_POSITIVE);
        assertEquals(storage.getPath() + "/", BackupUtils.getAppDirectory(prefs));
    }
}
