/*
 * Tests the location service the drawer starts for an active driver. On each tick of its scheduler
 * it uploads the current position, with fixes buffered since the last upload, to
 * provider_location. Fixes taken while offline wait for the next upload. A driver without a trip
 * is prompted from 120 uploads and switched off through togglestate at 180, after which uploads
 * stop. Ticks are simulated by sending empty messages to the service's private handler, read by
 * reflection. The service is built with Robolectric from the intent the drawer started and
 * destroyed after each test.
 */
package com.jalnoria.eber.driver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.jalnoria.eber.driver.utils.SessionManager;
import com.liber.provider.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateServiceTest extends Harness {
    private ServiceController<UpdateService> controller;
    private UpdateService service;

    @After
    public void stopService() {
        controller.destroy();
    }

    /**
     * Signs in an active driver (the seeded one, whose trip the drawer fetches, or a new one with
     * none), starts the service as the drawer does and waits for the scheduler's first tick.
     */
    private void start(boolean onTrip) throws Exception {
        if (onTrip) {
            signIn();
        } else {
            registerDriver();
        }
        // Stored before launch, so the drawer opens for an active driver.
        SessionManager.getInstance(context).setActive(1);
        // This last known fix is what the first upload sends, seen as [[10,20]] in the first test.
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(10, 20));
        Intent started = shadowOf(launch(MainDrawerActivity.class)).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) means no flags and start id 1.
        controller = Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
        service = controller.get();
        // Waits up to ten seconds of wall time, because the first upload comes from the service's
        // own scheduler and no tick is sent for it here.
        long deadline = System.currentTimeMillis() + 10000;
        while (uploads() == 0 && System.currentTimeMillis() < deadline) {
            settle();
        }
        // The server may count the upload before its reply is in: let the reply land too.
        settle();
        // Exactly one upload is expected, so the later counts all start from 1.
        assertEquals(1, uploads());
    }

    private ShadowLocationManager locations() {
        return shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Setting both times makes the location complete, with wall-clock and elapsed-realtime
        // stamps for now.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * Reads a private field of the service by name; a renamed field throws NoSuchFieldException.
     */
    private Object field(String name) throws Exception {
        Field field = UpdateService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(service);
    }

    /** Ticks as the scheduler gives them: empty messages to the service's handler. */
    private void tick(int count) throws Exception {
        // Each empty message stands for one scheduler tick. The single settle after them lets the
        // uploads and replies complete.
        for (int i = 0; i < count; i++) {
            ((Handler) field("handler")).sendEmptyMessage(0);
        }
        settle();
    }

    private int uploads() {
        return Collections.frequency(server.paths(), "provider_location");
    }

    private JSONArray uploaded() {
        // opt gives null when the last upload has no location entry, and casting null passes.
        return (JSONArray) server.lastRequest("provider_location").opt("location");
    }

    private String notified() {
        // Looks up the notification posted with id 2017 and returns its text, or null when none is
        // shown.
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2017);
        return shown == null ? null : shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void uploadsPositionAndBufferedFixesToServer() throws Exception {
        start(true);
        // The keep-alive alarm must be due within the next five seconds.
        long alarmIn = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
        assertTrue("keep-alive alarm in " + alarmIn + " ms", alarmIn > 0 && alarmIn <= 5000);
        assertEquals("[[10,20]]", uploaded().toString());
        locations().simulateLocation(fix(10.5, 20.5));
        tick(1);
        assertEquals("20.5", server.lastRequest("provider_location").getString("longitude"));
        // The fix once, then the upload's own copy of the current point.
        assertEquals("[[10.5,20.5],[10.5,20.5]]", uploaded().toString());
    }

    @Test
    public void fixesTakenOfflineDuringTripGoUpWithNextUpload() throws Exception {
        start(true);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline while the two fixes are taken.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        locations().simulateLocation(fix(11, 21));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        locations().simulateLocation(fix(12, 22));
        // A tick while offline uploads nothing, so the count stays at the first upload's 1.
        tick(1);
        assertEquals(1, uploads());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        tick(1);
        // trip-10 is the seeded driver's trip. Both offline fixes go up, while the fix already
        // sent from start does not.
        assertEquals("trip-10", server.lastRequest("provider_location").getString("trip_id"));
        String sent = uploaded().toString();
        assertTrue(sent, sent.contains("[11,21]") && sent.contains("[12,22]") && !sent.contains("[10,20]"));
    }

    /**
     * Counts all uploads, including the first from start, as idle ticks. The prompt text must show
     * exactly in the range 120 to 179, and togglestate must have been sent from 180 on.
     */
    private void idleTicks(int count) throws Exception {
        tick(count);
        int idle = uploads();
        assertEquals("prompt after " + idle, idle >= 120 && idle < 180, context.getString(R.string.msg_want_to_move).equals(notified()));
        assertEquals("offline after " + idle, idle >= 180, server.paths().contains("togglestate"));
    }

    @Test
    public void idleDriverIsPromptedAt120TicksAndTakenOfflineAt180() throws Exception {
        start(false);
        // Traced: 1 + 118 = 119 gives no prompt, then 120 gives the prompt. 120 + 59 = 179 still
        // shows the prompt, and 180 takes the driver offline.
        idleTicks(118);
        idleTicks(1);
        idleTicks(59);
        idleTicks(1);
        assertEquals(0, server.lastRequest("togglestate").getInt("is_active"));
        assertEquals(0, SessionManager.getInstance(context).getActive());
        // Going offline shuts down the scheduler and replaces the prompt with the offline text.
        assertTrue(((ExecutorService) field("scheduler")).isShutdown());
        assertEquals(context.getString(R.string.msg_you_are_offline), notified());
        // A further tick after that uploads nothing.
        int uploaded = uploads();
        tick(1);
        assertEquals(uploaded, uploads());
    }
}
