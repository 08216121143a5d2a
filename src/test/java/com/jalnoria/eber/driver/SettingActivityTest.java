/*
 * Checks that the settings switches start from the values stored in
 * SessionManager.getInstance(context) and that a click writes the flipped value back. It also
 * checks that choosing a language from the language row makes a relaunched screen show that
 * language, and that English can be chosen back.
 */
package com.jalnoria.eber.driver;

import android.support.v7.widget.SwitchCompat;

import com.jalnoria.eber.driver.utils.SessionManager;
import com.liber.provider.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingActivityTest extends Harness {

    @Test
    public void switchesShowAndStoreTheirSettings() {
        SessionManager session = SessionManager.getInstance(context);
        // These are stored before launch, so the first switch must start off and the heat-map
        // switch on.
        session.setPushNotificationSoundOn(false);
        session.setHeatMapEnabled(true);
        SettingActivity activity = launch(SettingActivity.class);
        int[] ids = {R.id.switchPushNotificationSound, R.id.switchRequestSound, R.id.switchPickUpSound,
                R.id.switchHeatMap};
        // These are the expected checked states, in the order of ids. Request and pick-up sounds
        // are not set here, so on is their starting value.
        boolean[] shown = {false, true, true, true};
        for (int i = 0; i < ids.length; i++) {
            SwitchCompat toggle = activity.findViewById(ids[i]);
            assertEquals(shown[i], toggle.isChecked());
            // Each click flips its switch, so every session value asserted below is the opposite
            // of its entry in shown.
            toggle.performClick();
        }
        assertTrue(session.isPushNotificationSoundOn());
        assertFalse(session.isRequestSoundOn());
        assertFalse(session.isPickUpSoundOn());
        assertFalse(session.isHeatMapEnabled());
    }

    @Test
    public void choosingSpanishRestartsInSpanishAndEnglishBringsEnglishBack() {
        SettingActivity activity = launch(SettingActivity.class);
        assertEquals("English", text(activity.getWindow().getDecorView(), R.id.tvLanguage));
        // Index 1 of the language choices is Spanish. The fresh launch that follows is what shows
        // the Spanish code, label and title.
        chooseLanguage(activity, R.id.tvLanguage, 1);
        activity = launch(SettingActivity.class);
        assertEquals("es", SessionManager.getInstance(context).getLanguageCode());
        assertEquals("Spanish", text(activity.getWindow().getDecorView(), R.id.tvLanguage));
        assertEquals("Ajustes", text(activity.getWindow().getDecorView(), R.id.tvTitle));
        // Index 0 brings English back, which the next launch shows as the English title.
        chooseLanguage(activity, R.id.tvLanguage, 0);
        activity = launch(SettingActivity.class);
        assertEquals("Settings", text(activity.getWindow().getDecorView(), R.id.tvTitle));
    }
}
