/*
 * Starts BackupSyncService on a received broadcast, but only when BackupUtils.isBackupSyncNeeded
 * reports a pending sync and an active network is connected. The static helpers query
 * ConnectivityManager, either for whichever network is active or for Wi-Fi alone.
 * waitForOnlineWifiOnly polls the Wi-Fi check once per second, for callers that can block.
 */
package com.obratix.full.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Log;

import com.obratix.full.service.BackupSyncService;

import unnamed.BackupUtils;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final SharedPreferences prefs = BackupUtils.getAppPreferences(context);
        boolean needed = BackupUtils.isBackupSyncNeeded(prefs);

        BackupUtils.writeLog("NetworkReceiver onReceive: " + needed + " " + isOnline(context));

        if (needed && isOnline(context)) {
            Intent serviceIntent = new Intent(context, BackupSyncService.class);
            context.startService(serviceIntent);

        }
    }

    public static boolean isOnline(Context ctx) {
        // Any exception while querying connectivity is logged and reported as offline.
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            BackupUtils.writeLog("CheckConnectivity Exception: " + e.getMessage());

            Log.e("BackupYourMobile", e.getMessage(), e);
            return false;
        }
        return false;
    }

    public static boolean isOnlineWifiOnly(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            BackupUtils.writeLog("CheckConnectivity Exception: " + e.getMessage());

            Log.e("BackupYourMobile", e.getMessage(), e);
            return false;
        }
        return false;
    }

    /**
     * Blocks the calling thread with SystemClock.sleep, sleeping one second after each failed
     * check. For waitsec 3 and Wi-Fi that stays down, it checks four times and blocks about four
     * seconds before returning false.
     */
    public static boolean waitForOnlineWifiOnly(Context context, int waitsec) {
        boolean online = false;
        int counter = 0;
        while (true) {
            online = isOnlineWifiOnly(context);

            BackupUtils.writeLog("wifi is online: " + online);

            if (!online) {
                SystemClock.sleep(1 * 1000);
            }

            // The post-increment compares the old count, so without Wi-Fi the loop ends after
            // waitsec+1 checks, and after one check when waitsec is 0.
            if (online || counter++ >= waitsec) {
                break;
            }
        }
        return online;
    }
}
