/*
 * Writes a log line and starts BackupService for each broadcast it receives. The intent's action
 * and extras are not read, so any broadcast routed here starts the service.
 */
package com.obratix.full.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obratix.full.service.BackupService;

import unnamed.BackupUtils;

public class BackupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        BackupUtils.writeLog("bck rcvr");
        Intent serviceIntent = new Intent(context, BackupService.class);
        context.startService(serviceIntent);
    }
}
