/*
 * Runs in the background, uploading the driver's position every five seconds and taking an idle
 * driver offline. When the location client connects, a single-thread scheduler posts a message
 * every 5 s to a main-thread handler, which uploads only when a token, a fix, a network and active
 * state 1 are all present. Outside a trip each upload also advances idleCount, which prompts at
 * 120 still ticks and asks the server to go inactive at 180. Server replies come back through
 * onResult by request code (10 location, 17 state toggle, 12). The fixes are collected in a
 * LocationBuffer, which is cleared after a successful location reply.
 */
package com.jalnoria.eber.driver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.jalnoria.eber.driver.broadcast.OnAlarmReceiver;
import com.jalnoria.eber.driver.models.SessionStore;
import com.jalnoria.eber.driver.interfaces.ResultListener;
import com.jalnoria.eber.driver.net.ApiRequest;
import com.jalnoria.eber.driver.net.ResponseParser;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.LocationBuffer;
import com.jalnoria.eber.driver.utils.LocationClient;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.liber.provider.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService extends Service implements ResultListener, LocationClient.LocationListener {
    private ScheduledExecutorService scheduler;
    private Handler handler;
    /**
     * Guards startScheduler and stopScheduler so at most one executor is running at a time.
     */
    private boolean scheduleRunning;
    /**
     * Number of consecutive non-trip ticks that moved less than 10 m. It is saved to the session
     * in onDestroy and reloaded in onStartCommand, so a restarted service keeps counting.
     */
    private int idleCount = 0;
    private LocationClient locationClient;
    private SessionManager sessionManager;
    private ResponseParser responseParser;
    /**
     * The point that bearing and distance are measured from. It is compared with != by reference,
     * so "changed" means a different Location object, not different coordinates.
     */
    private Location lastLocation;
    /**
     * Newest fix, from onLocationChanged or the client's last known location. It stays null until
     * the first fix, and ticks do nothing while it is null.
     */
    private Location currentLocation;
    private CancelReceiver cancelReceiver;
    private LocationBuffer locationBuffer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationBuffer = new LocationBuffer(this);
        locationClient = new LocationClient(this);
        locationClient.setListener(this);
        sessionManager = SessionManager.getInstance(this);
        responseParser = ResponseParser.getInstance();
        cancelReceiver = new CancelReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("eber.provider.ACCEPT_NOTIFICATION");
        intentFilter.addAction("eber.provider.CANCEL_NOTIFICATION");
        // The filter accepts both notification actions, but CancelReceiver acts only on the cancel
        // one; the receiver is unregistered in onDestroy.
        registerReceiver(cancelReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(cancelReceiver);
        // Persist the count before stopping, so the next onStartCommand resumes from it.
        // stopScheduler may block this thread for up to two 60-second waits.
        sessionManager.setIdleCount(idleCount);
        AppLogger.log("UPDATE_SERVICE", "ServiceStop");
        stopScheduler();
        locationClient.disconnect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        idleCount = sessionManager.getIdleCount();
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent alarmIntent = new Intent(this, OnAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 212, alarmIntent, 0);
        // API 23+ lets the alarm fire in Doze, API 19+ uses an exact one-shot, and older releases
        // repeat every 5 s starting 60 s from now on the elapsed-realtime clock.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5 * 1000, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5 * 1000, pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 1000, 5 * 1000, pendingIntent);
        }
        locationClient.connect();
        // A Handler built without a looper binds to the calling thread, the service's main thread,
        // so uploads and notifications run there rather than on the scheduler thread. Each call
        // replaces this field, and the scheduler's runnable reads the field on every tick.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // All four checks must pass. For example, while getActive() is 0 nothing is sent
                // and idleCount stays frozen.
                if (sessionManager.getToken() != null && currentLocation != null && AppUtils.isNetworkAvailable(UpdateService.this) && sessionManager.getActive() == 1) {
                    if (sessionManager.isTripRunning()) {
                        // During a trip the trip id is sent and the idle counter is not advanced,
                        // so a driver parked mid-trip is never prompted.
                        sendLocationUpdate(sessionManager.getTripId());
                    } else {
                        sendLocationUpdate("");
                        updateIdleCounter();
                    }
                }
            }
        };
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    /**
     * Request code 17 routes the reply to the case 17 branch of onResult, which applies the
     * returned is_active value. The only caller here passes 0.
     */
    private void sendActiveState(final int state) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("provider_id", sessionManager.getProviderId());
            jsonObject.accumulate("token", sessionManager.getToken());
            jsonObject.accumulate("is_active", state);
            new ApiRequest(this, "https://app.example/togglestate", jsonObject, 17, this, "POST");
        } catch (JSONException e) {
            AppLogger.log("MapFragment", e);
        }
    }

    private void sendLocationUpdate(String tripId) {
        if (currentLocation != null) {
            // Seeds lastLocation on the first upload so bearingBetween has a start point. That
            // first bearing is from a point to itself.
            if (this.lastLocation == null) {
                this.lastLocation = currentLocation;
            }
            AppLogger.log("UPDATE_LOCATION", currentLocation.getLatitude() + " " + currentLocation.getLongitude() + " " + currentLocation.getBearing());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.accumulate("provider_id", sessionManager.getProviderId());
                jsonObject.accumulate("token", sessionManager.getToken());
                jsonObject.accumulate("latitude", String.valueOf(currentLocation.getLatitude()));
                jsonObject.accumulate("longitude", String.valueOf(currentLocation.getLongitude()));
                // Bearing from the last acknowledged point to now; case 10 in onResult moves
                // lastLocation forward after each reply.
                jsonObject.accumulate("bearing", bearingBetween(lastLocation, currentLocation));
                jsonObject.accumulate("trip_id", tripId);
                if (AppUtils.isNetworkAvailable(this)) {
                    // When online, the current point joins the buffer and the whole buffer goes up
                    // as "location" with request code 10, so any points gathered offline are
                    // included.
                    locationBuffer.update(String.valueOf(currentLocation.getLatitude()), String.valueOf(currentLocation.getLongitude()));
                    jsonObject.accumulate("location", locationBuffer.toJson());
                    new ApiRequest(this, "https://app.example/provider_location", jsonObject, 10, this, "POST");
                } else {
                    // Offline during a trip: keep buffering points until the next upload
                    if (!TextUtils.isEmpty(tripId) && lastLocation != currentLocation) {
                        locationBuffer.update(String.valueOf(currentLocation.getLatitude()), String.valueOf(currentLocation.getLongitude()));
                        lastLocation = currentLocation;
                    }
                }
            } catch (JSONException e) {
                AppLogger.log("UPDATE_SERVICE", e);
            }
        }
    }

    /**
     * Posts notification id 2017, the id cancelNotification removes, so a new call replaces the
     * previous one. Request codes 0, 1 and 2 keep the three PendingIntents distinct. The tap and
     * the positive action open MainDrawerActivity; the negative action broadcasts
     * CANCEL_NOTIFICATION to CancelReceiver.
     */
    private void showNotification(String message, String positiveLabel, String negativeLabel) {
        Intent acceptIntent = new Intent(this, MainDrawerActivity.class);
        acceptIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent acceptPendingIntent = PendingIntent.getActivity(this, 1,
                acceptIntent, PendingIntent.FLAG_ONE_SHOT);
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(this, 2,
                new Intent("eber.provider.CANCEL_NOTIFICATION"), PendingIntent.FLAG_ONE_SHOT);
        final NotificationCompat.Action acceptAction = new NotificationCompat.Action.Builder(0, positiveLabel, acceptPendingIntent).build();
        final NotificationCompat.Action cancelAction = new NotificationCompat.Action.Builder(0, negativeLabel, cancelPendingIntent).build();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).addAction(acceptAction)
                .addAction(cancelAction)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(getNotificationIcon())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(contentIntent).
                        setAutoCancel(false);
        // The lights, sound and vibrate defaults are added only when the session's vibration
        // setting is on.
        if (SessionManager.getInstance(this).isVibrationEnabled()) {
            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS
                    | NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        }
        Notification notification = notificationBuilder.build();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(2017, notification);
    }

    /**
     * On a successful location reply, the buffered points count as delivered, so the buffer is
     * cleared and the totals are stored. A missing total_distance gives NaN, a missing total_time
     * gives 0, and a missing "success" throws and is only logged.
     */
    private void handleTripSummary(String response) {
        try {
            JSONObject jobjectTripSummary = new JSONObject(response);
            boolean success = jobjectTripSummary.getBoolean("success");
            if (success) {
                locationBuffer.clear();
                SessionStore sessionStore = SessionStore.getInstance();
                sessionStore.setTotalDistance(jobjectTripSummary.optDouble("total_distance"));
                sessionStore.setTotalTime(jobjectTripSummary.optInt("total_time"));
                lastLocation = currentLocation;
            }
        } catch (JSONException e) {
            AppLogger.log("MainDrawerActivity", e);
        }
    }

    private void openMainDrawer() {
        Intent intent = new Intent(this, MainDrawerActivity.class);
        // NEW_TASK is required because the activity is started from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Ticks are 5 s apart, so 120 still ticks is about 10 minutes (prompt) and 180 about 15
     * minutes (go inactive). The checks use equality, so each fires once as the count passes it.
     */
    private void updateIdleCounter() {
        if (lastLocation == null) {
            lastLocation = currentLocation;
        }

        // Count consecutive ticks with less than 10 m of movement
        double distance = distanceBetween(lastLocation, currentLocation);
        if (distance < 10) {
            idleCount++;
        } else {
            idleCount = 0;
        }
        // Moving the reference every tick makes the distance per tick rather than cumulative. A
        // driver creeping 9 m every 5 s still counts as idle.
        lastLocation = currentLocation;

        if (120 == idleCount) {
            showNotification(getResources().getString(R.string.msg_want_to_move), getResources().getString(R.string.text_go_offline), getResources().getString(R.string.text_cancel));
        }
        if (180 == idleCount)
            sendActiveState(0);

        AppLogger.log("COUNT_UPDATE", "countUpdateForLocation=" + idleCount);
    }

    private int getNotificationIcon() {
        boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // Lollipop and later get the status-bar icon; older releases use the launcher icon.
        return isLollipop ? R.drawable.ic_stat_eber : R.mipmap.ic_launcher;
    }

    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(2017);
    }

    @Override
    public void onResult(String result, int requestCode) {
        if (!TextUtils.isEmpty(result)) {
            switch (requestCode) {
                case 12:
                    AppLogger.log("GET_TRIP", result);
                    try {
                        JSONObject jobjectTrip = new JSONObject(result);
                        boolean success = jobjectTrip.getBoolean("success");
                        if (success) {
                            openMainDrawer();
                        }
                    } catch (JSONException e) {
                        AppLogger.log("UPDATE_SERVICE", e);
                    }
                    break;
                case 17:
                    AppLogger.log("SERVICE_RECEIVER", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            // The server's is_active value becomes the session state. If it is 0
                            // the scheduler stops, so no more ticks run until it is started again.
                            sessionManager.setActive(jsonObject.getInt("is_active"));
                            if (sessionManager.getActive() == 0) {
                                stopScheduler();
                            }
                            // Reset and persist the counter, then replace the go-offline prompt
                            // with the offline notice.
                            idleCount = 0;
                            sessionManager.setIdleCount(idleCount);
                            cancelNotification();
                            showNotification(getResources().getString(R.string.msg_you_are_offline), getResources().getString(R.string.text_go_online), getResources().getString(R.string.text_cancel));
                        }
                    } catch (JSONException e) {
                        AppLogger.log("UPDATE_SERVICE", e);
                    }
                    break;
                case 10:
                    AppLogger.log("PROVIDER_LOCATION_BACKGROUND", result);
                    // Advance the reference point before handling the reply, so the next bearing
                    // starts from the point just acknowledged.
                    lastLocation = currentLocation;
                    handleTripSummary(result);
                    break;
            }
        }
    }

    /**
     * Location.bearingTo gives degrees east of true north. last must be non-null;
     * sendLocationUpdate seeds it first for this reason.
     */
    public float bearingBetween(Location last, Location current) {
        float bearing = last.bearingTo(current);
        AppLogger.log("BEARING", String.valueOf(bearing));
        return bearing;
    }

    /**
     * Distance in metres from Location.distanceTo, or 0.0 if either argument is null.
     */
    public double distanceBetween(Location from, Location to) {
        double distance = 0.0;
        if (from != null && to != null) {
            float distanceTo = from.distanceTo(to);
            AppLogger.log("DISTANCE", "distance=" + distanceTo);
            distance = distanceTo;
        }
        return distance;
    }

    /**
     * The first tick runs immediately (delay 0), then 5 s after each one finishes. The runnable
     * only posts a message, so the real work runs on the handler's thread.
     */
    public void startScheduler() {
        if (!scheduleRunning) {
            Runnable periodicUpdate = new Runnable() {
                @Override
                public void run() {
                    Message message = handler.obtainMessage();
                    handler.sendMessage(message);
                }
            };
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleWithFixedDelay(periodicUpdate, 0L,
                    5L,
                    TimeUnit.SECONDS);
            AppLogger.log("UPDATE_SERVICE", "Schedule Start");
            scheduleRunning = true;
        }
    }

    /**
     * Shuts down gracefully with a 60 s wait, then forces shutdown with one more 60 s wait. If
     * interrupted, it forces shutdown and restores the thread's interrupt flag. The calling thread
     * blocks for the whole wait.
     */
    public void stopScheduler() {
        if (scheduleRunning) {
            AppLogger.log("UPDATE_SERVICE", "Schedule Stop");
            scheduler.shutdown();
            try {
                if (!scheduler.awaitTermination(60, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow();
                    if (!scheduler.awaitTermination(60, TimeUnit.SECONDS))
                        AppLogger.log("UPDATE_SERVICE", "Pool did not terminate");
                }
            } catch (InterruptedException ie) {
                AppLogger.log("UPDATE_SERVICE", ie);
                scheduler.shutdownNow();
                Thread.currentThread().interrupt();
            }
            scheduleRunning = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.currentLocation = location;
        if(lastLocation!=currentLocation) {
            locationBuffer.update(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));

        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        AppLogger.log("UPDATE_SERVICE", "GoogleApiClient is Connected Successfully");
        currentLocation = locationClient.getLastLocation();
        startScheduler();
    }

    /**
     * Inner receiver, so it can reach cancelNotification. The accept action it is also registered
     * for falls through with no effect.
     */
    public class CancelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "eber.provider.CANCEL_NOTIFICATION":
                    cancelNotification();
                    break;
            }
        }
    }
}
