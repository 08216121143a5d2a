package com.jalnoria.eber.driver.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalnoria.eber.driver.UpdateService;
import com.jalnoria.eber.driver.utils.SessionManager;

/**
 * Receives the alarm that UpdateService sets each time it is started and starts the service
 * again, but only while a session token is stored, so a logged-out driver's updates stop.
 */
public class OnAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TextUtils.isEmpty(SessionManager.getInstance(context).getSessionToken())) {
            context.startService(new Intent(context, UpdateService.class));
        }
    }
}
