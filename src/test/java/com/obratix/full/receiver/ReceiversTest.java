package com.obratix.full.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.obratix.full.gui.MainActivity;
import com.obratix.full.service.BackupSyncService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.BackupUtils;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final boolean boot = MainActivity.boot;

    @After
    public void restoreBootFlag() {
        MainActivity.boot = boot;
    }

    @Test
    public void bootReArmsTheAlarmOnlyWhenBackupsAreOn() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent booted = new Intent(Intent.ACTION_BOOT_COMPLETED);

        new BootReceiver().onReceive(app, booted);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("perform_backups", true)
                .putString("perform_time_string", "3:15").putString("backups_interval", "14").commit();
        new BootReceiver().onReceive(app, booted);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(BackupUtils.parseAlarmTime("3:15"), alarm.triggerAtTime);
        assertEquals(14 * 86400000L, alarm.interval);
        assertEquals(BackupReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void networkStartsTheSyncOnlyWhenNeededAndOnline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        shadowOf(cm).setActiveNetworkInfo(up);
        new NetworkReceiver().onReceive(app, change);
        assertNull(shadowOf(app).getNextStartedService());

        BackupUtils.setBackupSyncNeeded(BackupUtils.getAppPreferences(app), true);
        shadowOf(cm).setActiveNetworkInfo(null);
        new NetworkReceiver().onReceive(app, change);
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(cm).setActiveNetworkInfo(up);
        new NetworkReceiver().onReceive(app, change);
        assertEquals(BackupSyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
