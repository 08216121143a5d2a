/*
 * Stand-in for Firebase Cloud Messaging's FirebaseInstanceIdService (firebase-iid), which no
 * served Firebase version without AndroidX still has. Starting the service counts as a token
 * refresh: onTokenRefresh runs on the main thread.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
