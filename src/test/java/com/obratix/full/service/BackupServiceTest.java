package com.obratix.full.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.provider.UserDictionary;

import com.obratix.full.R;
import com.obratix.full.receiver.BackupReceiver;
import com.obratix.full.stubs.Phone;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.BackupUtils;

@RunWith(RobolectricTestRunner.class)
public class BackupServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private File workDir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a phone: primary storage mounted (here on a temp folder), telephony, some data in its providers
        ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
        ShadowEnvironment.setExternalStorageState(tmp.getRoot(), Environment.MEDIA_MOUNTED);
        workDir = new File(tmp.getRoot(), "Android/data/com.obratix.full");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Phone.install();
        ContentResolver r = app.getContentResolver();
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Contacts.IN_VISIBLE_GROUP, 1);
        long id = ContentUris.parseId(r.insert(ContactsContract.Contacts.CONTENT_URI, v));
        v = new ContentValues();
        v.put(ContactsContract.Data.CONTACT_ID, id);
        v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        v.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, "Lovelace");
        r.insert(ContactsContract.Data.CONTENT_URI, v);
        v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, "5550101");
        v.put(CallLog.Calls.DATE, 1000L);
        r.insert(CallLog.Calls.CONTENT_URI, v);
        v = new ContentValues();
        v.put(Telephony.Sms.ADDRESS, "5550102");
        v.put(Telephony.Sms.BODY, "see you at noon");
        r.insert(Telephony.Sms.CONTENT_URI, v);
        v = new ContentValues();
        v.put(Settings.System.NAME, "screen_brightness");
        v.put(Settings.System.VALUE, "77");
        r.insert(Settings.System.CONTENT_URI, v);
        v = new ContentValues();
        v.put(UserDictionary.Words.WORD, "robolectric");
        r.insert(UserDictionary.Words.CONTENT_URI, v);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("perform_contacts", true)
                .putBoolean("perform_calllogs", true).putBoolean("perform_smses", true)
                .putBoolean("perform_settings", true).putBoolean("perform_words", true)
                .putBoolean("show_notification", true).commit();
    }

    /** The alarm's broadcast reaches BackupReceiver, which starts the service; its thread is run to the end. */
    private BackupService fireAlarm() throws InterruptedException {
        new BackupReceiver().onReceive(app, new Intent(app, BackupReceiver.class));
        Intent started = shadowOf(app).getNextStartedService();
        BackupService service = Robolectric.buildService(BackupService.class, started).create().startCommand(0, 1).get();
        awaitStop(service);
        return service;
    }

    /** Waits for the service's worker thread, which stops the service when it ends. */
    static void awaitStop(Service service) throws InterruptedException {
        for (int i = 0; i < 6000 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(5);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private static Map<String, String> entries(ZipFile zip) throws Exception {
        Map<String, String> result = new HashMap<String, String>();
        for (Object o : zip.getFileHeaders()) {
            FileHeader h = (FileHeader) o;
            result.put(h.getFileName(), new String(IOUtils.toByteArray(zip.getInputStream(h)), "UTF-8"));
        }
        return result;
    }

    private String[] backups() {
        String[] names = workDir.list((dir, name) -> name.startsWith("backup_"));
        Arrays.sort(names);
        return names;
    }

    @Test
    public void alarmBacksUpTheEnabledCategoriesKeepsMaxBackupsAndNotifies() throws Exception {
        workDir.mkdirs();
        new File(workDir, "backup_2020-01-01-10-00-00").createNewFile();
        new File(workDir, "backup_2021-01-01-10-00-00").createNewFile();
        app.getSharedPreferences("BackupYourMobilePreferences", 0).edit().putString("max_backups_number", "2").commit();

        fireAlarm();

        String[] names = backups();
        assertEquals(2, names.length);
        assertEquals("backup_2021-01-01-10-00-00", names[0]);
        ZipFile zip = new ZipFile(new File(workDir, names[1]));
        assertFalse(zip.isEncrypted());
        Map<String, String> e = entries(zip);
        assertTrue(e.get("contacts.bkp").contains("Lovelace"));
        assertTrue(e.get("calllog.bkp").contains("5550101"));
        assertTrue(e.get("sms.bkp").contains("see you at noon"));
        assertTrue(e.get("settings.bkp").contains("screen_brightness<;>77"));
        assertTrue(e.get("words.bkp").contains("robolectric"));
        assertTrue(e.containsKey("version.bkp"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(0);
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith(app.getString(R.string.backupFinishedNotificationMessage)));
        // the next run is armed again for BackupReceiver
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(BackupReceiver.class.getName(), shadowOf(shadowOf(am).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void encryptsWithThePasswordAndSkipsARunThatIsNotDue() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("encrypt_backups", true)
                .putString("encrypt_password", "s3cret").commit();

        fireAlarm();

        ZipFile zip = new ZipFile(new File(workDir, backups()[0]));
        assertTrue(zip.isEncrypted());
        zip.setPassword("s3cret");
        assertTrue(entries(zip).get("words.bkp").contains("robolectric"));

        // with a weekly interval, an alarm right after the run is not due: the service stops at once
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("backups_interval", "7").commit();
        assertFalse(shadowOf(fireAlarm()).isForegroundStopped());
        assertEquals(1, backups().length);
    }

    @Test
    public void aCardWhoseAccessWasLostLeavesTheArchiveInTheAppFolder() throws Exception {
        // the SD card picked as working directory is gone (access lost), and no cloud upload is on
        BackupUtils.setAppDirectory(BackupUtils.getAppPreferences(app),
                DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "1234-ABCD:").toString());

        fireAlarm();

        assertEquals(1, backups().length);
    }
}
