package com.jalnoria.eber.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards the approved and declined broadcasts that FcmMessagingService sends to a single static
 * listener. Only the last registered screen is notified, and broadcasts arriving while no listener
 * is set are dropped.
 */
public class AdminApprovedReceiver extends BroadcastReceiver {
    public static AdminApprovedListener listener;

    public AdminApprovedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "eber.provider.PROVIDER_APPROVED":
                if (listener != null) {
                    listener.onAdminApproved();
                }
                break;
            case "eber.provider.PROVIDER_DECLINE":
                if (listener != null) {
                    listener.onAdminDeclined();
                }
                break;
            default:
                break;
        }

    }


    public interface AdminApprovedListener {
        void onAdminApproved();

        void onAdminDeclined();
    }
}
