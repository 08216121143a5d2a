/*
 * Tests the splash screen as the launcher entry. It asks the server for getsettingdetail and then
 * getappkeys before opening the entry screen, or the drawer for a signed-in driver. Some tests
 * swap in a local HttpServer whose settings reply carries a chosen version code and force-update
 * flag. That makes the update prompt appear. While the prompt is up, the getappkeys request is not
 * made, and the last test uses this to tell whether the server version was judged newer.
 */
package com.jalnoria.eber.driver;

import android.app.Dialog;
import android.content.Intent;

import com.liber.provider.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenActivityTest extends Harness {
    private HttpServer settingsServer;
    /**
     * Paths asked of the local server, without the leading slash, in order. The version test
     * clears it for each case.
     */
    private final List<String> asked = new ArrayList<>();
    private String serverVersion;
    /**
     * Written into the reply as a bare JSON boolean. It is false unless a test sets it.
     */
    private boolean forceUpdate;

    /**
     * Stops the local server after each test. Tests that never call serveSettings leave it null,
     * so nothing is stopped.
     */
    @After
    public void stopSettingsServer() {
        if (settingsServer != null) {
            settingsServer.stop(0);
        }
    }

    /** Serves the settings with serverVersion and forceUpdate, and app keys. */
    private void serveSettings() throws Exception {
        // Port 0 lets the system choose a free loopback port, which is read back below to build
        // the address.
        settingsServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        settingsServer.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath().substring(1);
            asked.add(path);
            // getsettingdetail gets the version code as a JSON string plus the force-update flag.
            // Every other path gets the app keys reply.
            String reply = path.equals("getsettingdetail") ? "{\"success\":true,\"providerEmailVerification\":false,"
                    + "\"providerSms\":false,\"contactUsEmail\":\"a@example.com\",\"admin_phone\":\"1\","
                    + "\"android_provider_app_version_code\":\"" + serverVersion + "\","
                    + "\"android_provider_app_force_update\":" + forceUpdate + "}"
                    : "{\"success\":true,\"android_provider_app_google_key\":\"k\",\"hotline_app_id\":\"i\","
                    + "\"hotline_app_key\":\"h\",\"twilio_number\":\"1\"}";
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent as the content length, so the whole body must be
            // written before the stream closes.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        settingsServer.start();
        // Later launches send their requests to this address through the eber.server property, as
        // the asked list shows.
        System.setProperty("eber.server", "http://127.0.0.1:" + settingsServer.getAddress().getPort());
    }

    @Test
    public void launcherStartsSplashWhichFetchesSettingsThenOpensEntryScreen() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The package's launch intent must resolve to the splash screen.
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity splash = launch(SplashScreenActivity.class, launch);
        // Setting details must be fetched before app keys.
        assertEquals(Arrays.asList("getsettingdetail", "getappkeys"), server.paths());
        nextActivity(splash, MainActivity.class);
    }

    @Test
    public void signedInDriverGoesFromSplashToDrawer() throws Exception {
        signIn();
        nextActivity(launch(SplashScreenActivity.class), MainDrawerActivity.class);
    }

    @Test
    public void newerServerVersionPromptsUpdateWhichOpensStoreOrContinues() throws Exception {
        // Version 1.1 is newer, because the app compares equal to 1.0 in the version test below.
        serverVersion = "1.1";
        serveSettings();
        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.text_not_now), text(dialog.getWindow().getDecorView(), R.id.btnNo));
        // On the optional prompt, the no button reads not now and continues to the entry screen.
        dialog.findViewById(R.id.btnNo).performClick();
        settle();
        nextActivity(splash, MainActivity.class);

        // With a forced update the no button reads exit. Yes opens the store page for this package
        // and finishes the splash.
        forceUpdate = true;
        splash = launch(SplashScreenActivity.class);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.text_exit_caps), text(dialog.getWindow().getDecorView(), R.id.btnNo));
        dialog.findViewById(R.id.btnYes).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void serverVersionIsNewerWhenAPartIsGreaterBeforeAnySmallerAMissingPartCountingAsZero() throws Exception {
        serveSettings();
        // Worked cases: 1.0.0 equals 1.0 because the missing third part counts as 0. 1.0.1 is
        // newer because its third part, 1, is greater than 0. 0.9 is older because its first part
        // is smaller. 1.1-beta counts as newer.
        String[][] cases = {{"1.0", "false"}, {"1.1", "true"}, {"0.9", "false"}, {"1.0.0", "false"},
                {"1.0.1", "true"}, {"1.1-beta", "true"}};
        for (String[] c : cases) {
            asked.clear();
            serverVersion = c[0];
            launch(SplashScreenActivity.class);
            // A newer version shows the prompt, which holds back getappkeys. So "newer" equals
            // that path being absent, and the version string serves as the failure message.
            assertEquals(c[0], Boolean.parseBoolean(c[1]), !asked.contains("getappkeys"));
        }
    }
}
