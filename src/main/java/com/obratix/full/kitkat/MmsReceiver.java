/*
 * Receives broadcasts and ignores them, because onReceive does nothing with the context or intent.
 */
package com.obratix.full.kitkat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
