/*
 * Drives the sign-in form against the harness server. A known driver's email and password store a
 * provider id and a non-empty session token, then open the drawer. An empty password is refused
 * before any request is sent, and a wrong one shows the 403 message and opens no new screen.
 */
package com.jalnoria.eber.driver;

import com.jalnoria.eber.driver.utils.SessionManager;
import com.liber.provider.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SignInActivityTest extends Harness {

    /**
     * Fills both fields and taps sign in. The settle call lets any server reply land before the
     * caller checks toasts, the session or the next activity.
     */
    private SignInActivity signInWith(String email, String password) {
        SignInActivity signIn = launch(SignInActivity.class);
        type(signIn, R.id.etSignInEmail, email);
        type(signIn, R.id.etSignInPassword, password);
        click(signIn, R.id.btnSignIn);
        settle();
        return signIn;
    }

    @Test
    public void seededDriverSignsInAndReachesDrawer() throws Exception {
        SignInActivity signIn = signInWith("driver@example.com", "secret123");
        assertEquals("prov-1", SessionManager.getInstance(context).getProviderId());
        assertFalse(SessionManager.getInstance(context).getSessionToken().isEmpty());
        nextActivity(signIn, MainDrawerActivity.class);
    }

    @Test
    public void emptyFieldOrWrongPasswordStaysWithMessage() {
        SignInActivity signIn = signInWith("driver@example.com", "");
        assertEquals(context.getString(R.string.msg_enter_password), ShadowToast.getTextOfLatestToast());
        // An empty server path list proves the empty password is caught on the device, with no
        // request sent.
        assertEquals(Collections.emptyList(), server.paths());

        signIn = signInWith("driver@example.com", "wrong-password");
        assertEquals(context.getString(R.string.error_code_403), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }
}
