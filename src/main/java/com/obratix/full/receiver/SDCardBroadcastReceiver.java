/*
 * Receives broadcasts and takes no action, because onReceive has an empty body.
 */
package com.obratix.full.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SDCardBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
