/*
 * Runs the splash screen first so its fetched contact details are stored, then checks that the
 * contact screen shows the admin email and phone.
 */
package com.jalnoria.eber.driver;

import android.view.View;

import com.liber.provider.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ContactUsActivityTest extends Harness {

    @Test
    public void showsTheContactDetailsTheSplashFetched() {
        launch(SplashScreenActivity.class);
        View root = launch(ContactUsActivity.class).getWindow().getDecorView();
        assertEquals("support@example.com", text(root, R.id.etAdminEmail));
        assertEquals("+15550100", text(root, R.id.etAdminPhoneNo));
    }
}
