/*
 * Turns two system broadcasts, location provider changes and connectivity changes, into calls on a
 * single listener, passing the state that AppUtils reports at that moment. Because the listener is
 * static, all receiver instances share one, and the most recent assignment receives every event.
 */
package com.jalnoria.eber.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.jalnoria.eber.driver.utils.AppUtils;

public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Null until something assigns it, and events that arrive while it is null are dropped.
     */
    public static ConnectivityListener listener;

    public ConnectivityReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case LocationManager.PROVIDERS_CHANGED_ACTION:
                if (listener != null) {
                    listener.onProvidersChanged(AppUtils.isGpsEnabled(context));
                }
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                if (listener != null) {
                    listener.onConnectivityChanged(AppUtils.isInternetConnected(context));
                }
                break;
            default:
                break;
        }

    }


    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isOnline);

        void onProvidersChanged(boolean isGpsOn);
    }
}
