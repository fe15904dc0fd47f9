/*
 * Marks MainActivity.boot and re-arms the backup alarm through BackupUtils.scheduleBackupAlarm
 * when the perform_backups preference is true. That preference counts as false if unset, and then
 * no alarm is scheduled.
 */
package com.obratix.full.receiver;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obratix.full.gui.MainActivity;

import unnamed.BackupUtils;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // This is set before the preference check, so it becomes true on every received broadcast.
        MainActivity.boot = true;
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        SharedPreferences prefs = BackupUtils.getDefaultPreferences(context);
        if (prefs.getBoolean("perform_backups", false)) {
            BackupUtils.scheduleBackupAlarm(context, prefs, am, null, null, null);
        }
    }
}
