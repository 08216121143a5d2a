/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging). A push
 * arrives as a start of this service: the intent's "from" extra is the sender and its other
 * string extras are the data; onMessageReceived runs on the main thread.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                String value = extras.getString(key);
                if (!"from".equals(key) && value != null) {
                    data.put(key, value);
                }
            }
            onMessageReceived(new RemoteMessage(extras.getString("from"), data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
