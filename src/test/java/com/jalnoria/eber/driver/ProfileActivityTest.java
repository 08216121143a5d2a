/*
 * Exercises the driver's profile screen for the signed-in account. It reads stored values into the
 * form, unlocks editing through the toolbar icon, and saves through saveWithPassword, whose
 * argument is sent as the current password. A wrong password leaves both the screen and the stored
 * session untouched. The right one sends providerupdatedetail, finishes the screen and makes a
 * fresh launch show the new values. Other cases cover camera permission across recreation, and
 * validation, where each failing field stops the save with a toast before any dialog opens.
 */
package com.jalnoria.eber.driver;


import android.Manifest;
import android.provider.MediaStore;

import com.jalnoria.eber.driver.utils.SessionManager;
import com.liber.provider.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileActivityTest extends Harness {

    /**
     * Reads text by id through the window's decor view, so it works for edit fields and labels
     * alike.
     */
    private static String value(ProfileActivity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void showsStoredProfileThenEditsAndUpdatesWithCurrentPassword() throws Exception {
        signIn();
        ProfileActivity screen = launch(ProfileActivity.class);
        assertEquals("Dana", value(screen, R.id.etProfileFirstName));
        assertEquals("5550142233", value(screen, R.id.etProfileContactNumber));
        assertEquals("driver@example.com", value(screen, R.id.etProfileEmail));
        assertEquals("+1", value(screen, R.id.tvProfileCountryCode));
        // Fields start disabled; the toolbar icon switches the form into edit mode on the next tap
        // and later serves as the save button.
        assertFalse(screen.findViewById(R.id.etProfileFirstName).isEnabled());

        click(screen, R.id.ivToolbarIcon);
        assertTrue(screen.findViewById(R.id.etProfileFirstName).isEnabled());
        type(screen, R.id.etProfileFirstName, "Dara");
        type(screen, R.id.etProfileBio, "Night shifts");
        saveWithPassword(screen, "wrong-password");
        // A rejected password shows error_code_406 and keeps the screen open; the stored first
        // name still being "Dana" proves nothing was written locally.
        assertEquals(context.getString(R.string.error_code_406), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("Dana", SessionManager.getInstance(context).getFirstName());

        saveWithPassword(screen, "secret123");
        // The request carries the password given to saveWithPassword as old_password, together
        // with the edited bio.
        JSONObject sent = server.lastRequest("providerupdatedetail");
        assertEquals("secret123", sent.getString("old_password"));
        assertEquals("Night shifts", sent.getString("bio"));
        assertTrue(screen.isFinishing());
        screen = launch(ProfileActivity.class);
        assertEquals("Dara", value(screen, R.id.etProfileFirstName));
        // The title label joins first and last name, so "Dara" plus the stored "Reyes" reads "Dara
        // Reyes".
        assertEquals("Dara Reyes", value(screen, R.id.tvProfileFirstName));
        assertEquals("Night shifts", value(screen, R.id.etProfileBio));
    }

    @Test
    public void cameraPhotoAsksForTheCameraGrantAndAfterRecreationTheCheckStillSaves() throws Exception {
        signIn();
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        settle();
        ProfileActivity screen = controller.get();
        // Only storage is granted, so choosing the camera must first request the CAMERA
        // permission.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(screen, R.id.ivToolbarIcon);
        click(screen, R.id.ivProfileImage);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvImageSourceCamera).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Discards whatever was started for a result on this first attempt, so the read below sees
        // only the intent from the second one.
        shadowOf(screen).getNextStartedActivityForResult();

        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(screen, R.id.ivProfileImage);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvImageSourceCamera).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        // The screen is rebuilt while the camera is open; its check icon still saves the profile.
        screen = controller.recreate().get();
        settle();
        saveWithPassword(screen, "secret123");
        assertTrue(server.paths().contains("providerupdatedetail"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void formChecksNamesNewPasswordAndPhoneLength() throws Exception {
        signIn();
        ProfileActivity screen = launch(ProfileActivity.class);
        click(screen, R.id.ivToolbarIcon);
        // Rows are field, text to type and expected toast; a null toast marks a row that only
        // restores a valid value so the next field can be reached. For example, "abc" is refused
        // as an invalid password, "abcdef" gets past that to the confirm-password message, and the
        // nine-digit "555014223" fails as an invalid number.
        Object[][] cases = {
                {R.id.etProfileFirstName, "", R.string.msg_enter_name},
                {R.id.etProfileFirstName, "Dana", null},
                {R.id.etProfileLastName, "", R.string.msg_enter_lname},
                {R.id.etProfileLastName, "Reyes", null},
                {R.id.etNewPassword, "abc", R.string.msg_enter_valid_password},
                {R.id.etNewPassword, "abcdef", R.string.msg_incorrect_confirm_password},
                {R.id.etNewPassword, "", null},
                {R.id.etProfileContactNumber, "", R.string.msg_enter_number},
                {R.id.etProfileContactNumber, "555014223", R.string.msg_enter_valid_number},
        };
        for (Object[] c : cases) {
            type(screen, (Integer) c[0], (String) c[1]);
            if (c[2] != null) {
                // Clearing the shadow's latest dialog first lets assertNull prove this tap opened
                // no dialog.
                ShadowDialog.reset();
                click(screen, R.id.ivToolbarIcon);
                assertEquals(context.getString((Integer) c[2]), ShadowToast.getTextOfLatestToast());
                assertNull(ShadowDialog.getLatestDialog());
            }
        }
    }
}
