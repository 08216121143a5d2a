/*
 * When the new-trip broadcast arrives and the session holds no current trip, records whether the
 * app was in the background and opens MainDrawerActivity in a fresh task. Broadcasts with other
 * actions, and new-trip broadcasts while a trip is held, do nothing.
 */
package com.jalnoria.eber.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.SessionManager;

public class NewTripReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("eber.provider.PROVIDER_HAVE_NEW_TRIP")) {
            SessionManager sessionManager = SessionManager.getInstance(context);
            if (!sessionManager.isHaveTrip()) {
                if (!AppUtils.isAppOnForeground(context)) {
                    // Saves whether the launch came from the background, so the drawer screen can
                    // read it later from the session.
                    sessionManager.putLaunchedFromBackground(true);
                } else {
                    sessionManager.putLaunchedFromBackground(false);
                }
                Intent intentMain = new Intent(context, MainDrawerActivity.class);
                // A receiver has no activity task, so NEW_TASK is required. CLEAR_TASK then
                // replaces any existing task with the drawer screen.
                intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                        .FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intentMain);
            }

        }

    }
}
