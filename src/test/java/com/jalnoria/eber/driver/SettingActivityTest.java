package com.jalnoria.eber.driver;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;

import com.jalnoria.eber.driver.utils.SessionManager;
import com.liber.provider.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingActivityTest extends Harness {

    @Test
    public void switchesShowAndStoreTheirSettings() {
        SessionManager session = SessionManager.getInstance(context);
        session.setPushNotificationSoundOn(false);
        session.setHeatMapEnabled(true);
        SettingActivity activity = launch(SettingActivity.class);
        int[] ids = {R.id.switchPushNotificationSound, R.id.switchRequestSound, R.id.switchPickUpSound,
                R.id.switchHeatMap};
        boolean[] shown = {false, true, true, true};
        for (int i = 0; i < ids.length; i++) {
            SwitchCompat toggle = activity.findViewById(ids[i]);
            assertEquals(shown[i], toggle.isChecked());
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
        activity = chooseLanguage(activity, 1);
        assertEquals("es", SessionManager.getInstance(context).getLanguageCode());
        assertEquals("Spanish", text(activity.getWindow().getDecorView(), R.id.tvLanguage));
        assertEquals("Ajustes", text(activity.getWindow().getDecorView(), R.id.tvTitle));
        activity = chooseLanguage(activity, 0);
        assertEquals("Settings", text(activity.getWindow().getDecorView(), R.id.tvTitle));
    }

    /** Taps a row of the language dialog, follows the restart to the entry screen, opens Settings. */
    private SettingActivity chooseLanguage(SettingActivity activity, int row) {
        click(activity, R.id.tvLanguage);
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        tapRow((RecyclerView) dialog.findViewById(R.id.rcvLanguage), row);
        assertTrue(activity.isFinishing());
        SplashScreenActivity splash = launch(SplashScreenActivity.class, nextActivity(activity, SplashScreenActivity.class));
        nextActivity(splash, MainActivity.class);
        return launch(SettingActivity.class);
    }
}
