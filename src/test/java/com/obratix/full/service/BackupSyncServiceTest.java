package com.obratix.full.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obratix.full.receiver.NetworkReceiver;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.BackupUtils;

@RunWith(RobolectricTestRunner.class)
public class BackupSyncServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    private ConnectivityManager cm;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
        ShadowEnvironment.setExternalStorageState(tmp.getRoot(), android.os.Environment.MEDIA_MOUNTED);
        prefs = BackupUtils.getAppPreferences(app);
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** A pending sync after earlier failed attempts; the network comes up and NetworkReceiver starts the sync. */
    private BackupSyncService networkUp(int attempts, int type) throws InterruptedException {
        BackupUtils.setBackupSyncNeeded(prefs, true);
        BackupUtils.setPreferenceInt(prefs, "backup_sync_attempts", attempts);
        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(up);
        shadowOf(cm).setNetworkInfo(type, up);
        new NetworkReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent started = shadowOf(app).getNextStartedService();
        BackupSyncService service = Robolectric.buildService(BackupSyncService.class, started).create().startCommand(0, 1).get();
        BackupServiceTest.awaitStop(service);
        return service;
    }

    @Test
    public void syncWithEveryCloudOffIsDoneAndTheThirdAttemptGivesUp() throws Exception {
        networkUp(1, ConnectivityManager.TYPE_WIFI);
        assertFalse(BackupUtils.isBackupSyncNeeded(prefs));
        assertEquals(0, BackupUtils.getPreferenceInt(prefs, "backup_sync_attempts", -1));

        networkUp(2, ConnectivityManager.TYPE_WIFI);
        assertFalse(BackupUtils.isBackupSyncNeeded(prefs));
        assertEquals(0, BackupUtils.getPreferenceInt(prefs, "backup_sync_attempts", -1));
        String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "Android/data/com.obratix.full/log.txt").toPath()), "UTF-8");
        assertTrue(log.contains("sync started attempt: 2"));
        assertTrue(log.contains("sync started attempt: 3") && log.contains("too many sync attempts giving up"));
    }

    @Test
    public void wifiOnlySyncOnAMobileNetworkLeavesTheSyncPending() throws Exception {
        BackupUtils.setPreferenceBoolean(prefs, "only_wifi", true);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        networkUp(1, ConnectivityManager.TYPE_MOBILE);
        assertTrue(BackupUtils.isBackupSyncNeeded(prefs));
        assertEquals(1, BackupUtils.getPreferenceInt(prefs, "backup_sync_attempts", -1));
    }
}
