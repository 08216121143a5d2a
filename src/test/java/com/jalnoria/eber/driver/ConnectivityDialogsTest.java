/*
 * Toggles the shadowed network and GPS state, sends the matching system broadcast, and checks that
 * the open screen raises or hides its enable dialog. setOnline and broadcastAndGetDialog are the
 * two steps every check repeats. The tests cover the sign-in screen, three screens that each show
 * their own internet dialog, and the splash screen, which must make no server calls until the
 * connection returns.
 */
package com.jalnoria.eber.driver;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.liber.provider.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConnectivityDialogsTest extends Harness {

    /**
     * The network info present at first use, kept so that going back online restores it.
     */
    private NetworkInfo online;

    private void setOnline(boolean on) {
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Captured only once, while still online. Capturing after setOnline(false) would store
        // null, and online could never be restored.
        if (online == null) {
            online = network.getActiveNetworkInfo();
        }
        // A null active network is what reports offline.
        shadowOf(network).setActiveNetworkInfo(on ? online : null);
    }

    private Dialog broadcastAndGetDialog(String action) {
        context.sendBroadcast(new Intent(action));
        // settle lets the broadcast receivers run before the latest dialog is read.
        settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void networkAndGpsChangesShowAndDismissTheScreensDialogs() {
        launch(SignInActivity.class);
        setOnline(false);
        Dialog internet = broadcastAndGetDialog(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(context.getString(R.string.msg_internet_enable),
                text(internet.getWindow().getDecorView(), R.id.tvDialogMessageEnable));
        setOnline(true);
        broadcastAndGetDialog(ConnectivityManager.CONNECTIVITY_ACTION);
        // The dialog shown while offline must now be hidden.
        assertFalse(internet.isShowing());

        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS goes off while the network stays on, so the GPS dialog is the one expected.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Dialog gps = broadcastAndGetDialog(LocationManager.PROVIDERS_CHANGED_ACTION);
        assertEquals(context.getString(R.string.msg_gps_enable),
                text(gps.getWindow().getDecorView(), R.id.tvDialogMessageEnable));
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        broadcastAndGetDialog(LocationManager.PROVIDERS_CHANGED_ACTION);
        assertFalse(gps.isShowing());
    }

    @Test
    public void contactTermsAndVehicleScreensShowTheirOwnInternetDialog() throws Exception {
        signIn();
        launch(SignInActivity.class);
        for (Class<? extends BaseActivity> screenClass : Arrays.asList(
                ContactUsActivity.class, TermsActivity.class, SelectVehicleActivity.class)) {
            BaseActivity screen = launch(screenClass);
            setOnline(false);
            Dialog internet = broadcastAndGetDialog(ConnectivityManager.CONNECTIVITY_ACTION);
            // The dialog's context wraps the screen itself, showing that each screen built its own
            // dialog rather than one from the sign-in screen beneath it.
            assertSame(screen, ((ContextWrapper) internet.getContext()).getBaseContext());
            assertTrue(internet.isShowing());
            setOnline(true);
            broadcastAndGetDialog(ConnectivityManager.CONNECTIVITY_ACTION);
            assertFalse(internet.isShowing());
        }
    }

    @Test
    public void splashOfflineAtStartWaitsBehindInternetDialogAndGoesOnWhenOnline() {
        // Offline before launch, so the splash finds no connection from the start.
        setOnline(false);
        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        Dialog internet = ShadowDialog.getLatestDialog();
        assertTrue(internet.isShowing());
        // No request reaches the server while offline.
        assertEquals(0, server.paths().size());
        setOnline(true);
        broadcastAndGetDialog(ConnectivityManager.CONNECTIVITY_ACTION);
        assertFalse(internet.isShowing());
        // Once online, the splash makes exactly these two calls in this order, then moves to
        // MainActivity.
        assertEquals(Arrays.asList("getsettingdetail", "getappkeys"), server.paths());
        nextActivity(splash, MainActivity.class);
    }
}
