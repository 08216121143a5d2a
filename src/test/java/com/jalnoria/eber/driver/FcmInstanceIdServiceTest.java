/*
 * Checks token refresh: starting FcmInstanceIdService stores the Firebase token in the session.
 * While signed out, no updateproviderdevicetoken request reaches the server. After signIn, a
 * second refresh sends the same token and shows the confirmation toast.
 */
package com.jalnoria.eber.driver;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jalnoria.eber.driver.utils.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class FcmInstanceIdServiceTest extends Harness {

    /** A token refresh as Firebase gives it: a start of the service. */
    private void refresh() {
        // Creates the service and delivers one start (flags 0, start id 1); settle then waits for
        // any request it began.
        Robolectric.buildService(FcmInstanceIdService.class).create().startCommand(0, 1);
        settle();
    }

    @Test
    public void refreshedTokenIsStoredAndSentToServerWhenSignedIn() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        refresh();
        assertEquals(token, SessionManager.getInstance(context).getDeviceToken());
        assertFalse(server.paths().contains("updateproviderdevicetoken"));
        signIn();
        refresh();
        assertEquals(token, server.lastRequest("updateproviderdevicetoken").getString("device_token"));
        assertEquals("Device token updated", ShadowToast.getTextOfLatestToast());
    }
}
