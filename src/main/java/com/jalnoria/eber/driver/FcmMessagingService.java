package com.jalnoria.eber.driver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.liber.provider.R;

/**
 * Turns incoming push codes into notifications and broadcasts for the rest of the app.
 */
public class FcmMessagingService extends FirebaseMessagingService {

    private LocalBroadcastManager broadcastManager;


    /**
     * Creates and displays a notification with the given message.
     *
     * @param msg The message to display in the notification
     */
    private void showNotification(String msg) {
        Intent intent = new Intent(this, MainDrawerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and refreshes its
        // extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg).setBigContentTitle(getResources().getString(R.string.app_name)))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(msg)
                .setAutoCancel(true)
                .setSmallIcon(getNotificationIcon())
                .setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (SessionManager.getInstance(this).isNotificationSoundOn()) {
            // Sound and lights are added only when the provider has sound turned on in the session
            // settings.
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
        }
        // The fixed id 2016 means each new notification replaces the previous one rather than
        // stacking.
        notificationManager.notify(2016, builder.build());
    }

    /**
     * Returns the appropriate notification icon based on Android version
     *
     * @return The notification icon resource ID
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        // From Lollipop on, the separate status icon is used; older versions get the launcher
        // icon.
        return useWhiteIcon ? R.drawable.ic_stat_eber : R.mipmap.ic_launcher;
    }

    /**
     * Handles different types of push messages and takes appropriate actions
     *
     * @param pushMessage The push message code
     */
    private void handlePushMessage(String pushMessage) {
        switch (pushMessage) {
            case "201":
                showNotification(getPushMessageText(pushMessage));
                // A global broadcast is sent here, rather than a local one, so the
                // manifest-registered NewTripReceiver can launch the main screen even when the app
                // is not running.
                Intent newTrip = new Intent("eber.provider.PROVIDER_HAVE_NEW_TRIP");
                newTrip.addCategory(Intent.CATEGORY_LAUNCHER);
                sendBroadcast(newTrip);
                break;

            case "205":
                showNotification(getPushMessageText(pushMessage));
                sendLocalBroadcast("eber.provider.USER_CANCEL_TRIP");

                break;

            case "207":
                showNotification(getPushMessageText(pushMessage));
                sendBroadcastAction("eber.provider.PROVIDER_APPROVED");

                break;

            case "208":
                showNotification(getPushMessageText(pushMessage));
                sendBroadcastAction("eber.provider.PROVIDER_DECLINE");
                break;

            case "210":
                showNotification(getPushMessageText(pushMessage));
                sendLocalBroadcast("eber.provider.USER_DESTINATION_UPDATE");
                break;

            case "211":
                showNotification(getPushMessageText(pushMessage));
                sendLocalBroadcast("eber.provider.PAYMENT_CASH");
                break;

            case "212":
                showNotification(getPushMessageText(pushMessage));
                sendLocalBroadcast("eber.provider.PAYMENT_CARD");
                break;

            // Trip end is only broadcast, with no notification.
            case "241":
                sendLocalBroadcast("eber.provider.PROVIDER_TRIP_END");
                break;

            case "230":
                showNotification(getPushMessageText(pushMessage));
                // Code 230 clears the session token and returns to the sign-in screen.
                resetSessionAndOpenMain();
                break;

            // Codes without a case are shown as the raw message text.
            default:
                showNotification(pushMessage);
                break;
        }
    }

    /**
     * Gets the appropriate message text for a push notification code
     *
     * @param pushMessage The push message code
     * @return The corresponding message string from resources
     */
    private String getPushMessageText(String pushMessage) {
        String messagePrefix = "push_message_";
        // Each handled code needs a string resource named push_message_ plus the code, for example
        // push_message_201.
        return getResources().getString(getResources().getIdentifier(messagePrefix + pushMessage,
                "string", getPackageName()));
    }

    /**
     * Sends a local broadcast with the specified action
     *
     * @param action The broadcast action to send
     */
    private void sendLocalBroadcast(String action) {
        Intent intent = new Intent(action);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends a global broadcast with the specified action
     *
     * @param action The broadcast action to send
     */
    private void sendBroadcastAction(String action) {
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }


    public void resetSessionAndOpenMain() {
        // A null session token also stops FcmInstanceIdService from sending device tokens.
        SessionManager.getInstance(this).putSessionToken(null);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // CLEAR_TASK with NEW_TASK drops every existing activity so the user cannot go back into a
        // signed-out screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    // Handles an incoming push message
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The local broadcast manager is set before any handling because sendLocalBroadcast uses
        // it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        if (remoteMessage != null) {
            AppLogger.printLog(FcmMessagingService.class.getSimpleName(), "From:" + remoteMessage.getFrom());
            AppLogger.printLog(FcmMessagingService.class.getSimpleName(), "Data:" + remoteMessage.getData());
            String message = remoteMessage.getData().get("message");
            // Messages without a non-empty "message" data field are ignored.
            if (message != null && !message.isEmpty()) {
                handlePushMessage(message);
                AppLogger.printLog("onMessageReceived", message);
            }
        }
    }


}
