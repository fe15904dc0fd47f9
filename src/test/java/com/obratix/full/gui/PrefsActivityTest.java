package com.obratix.full.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TimePicker;

import com.obratix.full.receiver.BackupReceiver;
import com.obratix.full.service.BackupService;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest {

    private PrefsActivity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /** Taps the row of the preference with this key. */
    private void tap(String key) {
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                shadowOf(list).performItemClick(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(key);
    }

    private static TimePicker findPicker(View view) {
        if (view instanceof TimePicker) {
            return (TimePicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TimePicker found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void turningOnBackupsWithATimeSchedulesTheAlarmForBackupReceiver() {
        tap("perform_backups");
        tap("perform_time_string");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = findPicker(dialog.getWindow().getDecorView());
        picker.setHour(21);
        picker.setMinute(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        tap("show_notification");

        assertTrue(activity.sharedPreferences.getBoolean("show_notification", false));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(activity.sharedPreferences.getString("backups_day", null), Integer.toString(at.get(Calendar.DAY_OF_WEEK)));
        assertEquals(7 * 86400000L, alarm.interval);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);

        // when it fires, BackupReceiver starts BackupService
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        assertEquals(BackupService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(BackupReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dailyIntervalGreysOutTheDayAndTurningOffCancelsTheAlarm() {
        tap("perform_backups");
        tap("backups_interval");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(0); // "1": every day
        ShadowLooper.idleMainLooper();

        assertFalse(activity.dayPreference.isEnabled());
        assertEquals(86400000L, alarms.peekNextScheduledAlarm().interval);

        tap("perform_backups");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
