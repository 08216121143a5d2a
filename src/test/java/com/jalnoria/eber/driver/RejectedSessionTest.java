/*
 * Stands in for the account signing in on another device by posting the same credentials straight
 * to providerslogin, giving the server a new token. The emergency-contacts screen's request on
 * launch must then be refused with error_code_451, clear the stored token, and restart at
 * MainActivity with the task cleared.
 */
package com.jalnoria.eber.driver;

import android.content.Intent;

import com.jalnoria.eber.driver.utils.SessionManager;
import com.liber.provider.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RejectedSessionTest extends Harness {

    @Test
    public void requestWithTokenReplacedElsewhereClearsSessionAndRestartsAtEntryScreen() throws Exception {
        signIn();
        HttpURLConnection otherDevice = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/providerslogin").openConnection();
        otherDevice.setDoOutput(true);
        // Closing the stream ends the JSON body before getResponseCode reads the reply.
        try (OutputStream out = otherDevice.getOutputStream()) {
            out.write("{\"email\":\"driver@example.com\",\"password\":\"secret123\"}".getBytes("UTF-8"));
        }
        assertEquals(200, otherDevice.getResponseCode());

        EmergencyContactsActivity screen = launch(EmergencyContactsActivity.class);
        assertEquals(context.getString(R.string.error_code_451), ShadowToast.getTextOfLatestToast());
        assertNull(SessionManager.getInstance(context).getSessionToken());
        Intent restart = nextActivity(screen, MainActivity.class);
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
