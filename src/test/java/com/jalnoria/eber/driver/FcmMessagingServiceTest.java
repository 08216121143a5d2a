/*
 * Drives FcmMessagingService with pushes whose "message" extra is a code or plain text. It checks
 * what each push produces: the notification under id 2016, local broadcasts on eber.provider.*
 * actions, calls on the static AdminApprovedReceiver listener and started activities.
 */
package com.jalnoria.eber.driver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.jalnoria.eber.driver.utils.SessionManager;
import com.liber.provider.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FcmMessagingServiceTest extends Harness {

    /**
     * The listener is static, so without this reset it would carry into later tests.
     */
    @After
    public void clearListener() {
        AdminApprovedReceiver.listener = null;
    }

    /** A push as Firebase delivers it: a start of the service carrying the data fields as extras. */
    private void push(String message) {
        Intent intent = new Intent(context, FcmMessagingService.class).putExtra("from", "sender").putExtra("message", message);
        Robolectric.buildService(FcmMessagingService.class, intent).create().startCommand(0, 1);
        // Runs the work the service posted to the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String notified() {
        // Reads the notification posted under id 2016, which each later post replaces; null means
        // none was shown.
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2016);
        return shown == null ? null : shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private Intent opened() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void newTripPushNotifiesAndOpensTheDrawer() {
        push("201");
        assertEquals(context.getString(R.string.push_message_201), notified());
        assertEquals(MainDrawerActivity.class.getName(), opened().getComponent().getClassName());
    }

    @Test
    public void eachCodeRoutesAsItSays() {
        final List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        // The receiver strips the shared prefix, so heard records each action's suffix in arrival
        // order, together with the listener's calls.
        for (String action : new String[]{"USER_CANCEL_TRIP", "USER_DESTINATION_UPDATE", "PAYMENT_CASH", "PAYMENT_CARD", "PROVIDER_TRIP_END"}) {
            filter.addAction("eber.provider." + action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction().substring("eber.provider.".length()));
            }
        }, filter);
        AdminApprovedReceiver.listener = new AdminApprovedReceiver.AdminApprovedListener() {
            @Override
            public void onAdminApproved() {
                heard.add("approved");
            }

            @Override
            public void onAdminDeclined() {
                heard.add("declined");
            }
        };
        // An empty message and code 241 must post no notification.
        push("");
        push("241");
        assertNull(notified());
        String[] codes = {"205", "210", "211", "212", "207", "208"};
        int[] texts = {R.string.push_message_205, R.string.push_message_210, R.string.push_message_211,
                R.string.push_message_212, R.string.push_message_207, R.string.push_message_208};
        for (int i = 0; i < codes.length; i++) {
            push(codes[i]);
            assertEquals(context.getString(texts[i]), notified());
        }
        // The order of heard covers every push above in turn, and fixes which broadcast or
        // listener call each push produced.
        assertEquals(Arrays.asList("PROVIDER_TRIP_END", "USER_CANCEL_TRIP", "USER_DESTINATION_UPDATE", "PAYMENT_CASH",
                "PAYMENT_CARD", "approved", "declined"), heard);
        // None of the pushes so far may start an activity.
        assertNull(opened());
        SessionManager.getInstance(context).setSessionToken("t");
        // Code 230 must clear the session token and open MainActivity with
        // FLAG_ACTIVITY_CLEAR_TASK set.
        push("230");
        assertNull(SessionManager.getInstance(context).getSessionToken());
        Intent main = opened();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Text that is no known code is shown in the notification as it stands.
        push("Fare updated");
        assertEquals("Fare updated", notified());
    }
}
