/*
 * Restarts the location update service after the device finishes booting, but only when a session
 * token is stored, so a logged-out driver gets no background updates.
 */
package com.jalnoria.eber.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalnoria.eber.driver.utils.SessionManager;

public class AfterBootStartLocationUpdateReceiver extends BroadcastReceiver {

    public SessionManager sessionManager;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The session is read fresh on each broadcast, and the token check below depends on it.
        sessionManager = SessionManager.getInstance(context);
        // Restart location updates after boot only while a session exists
        if (!TextUtils.isEmpty(sessionManager.getSessionToken())
                && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            context.startService(new Intent(context, UpdateService.class));
        }
    }
}
