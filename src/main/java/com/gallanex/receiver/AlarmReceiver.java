/*
 * Broadcast receiver that only writes an error-level log line whenever it receives an intent.
 */
package com.gallanex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallanex.util.AppLog;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.logErrorDefaultTag("xxx alarmmmmmmmmmmmmmm");
    }
}
