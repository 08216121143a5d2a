package com.jalnoria.eber.driver;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;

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
    public void choosingAnotherLanguageStoresItAndRestartsTheApp() {
        SettingActivity activity = launch(SettingActivity.class);
        assertEquals("English", text(activity.getWindow().getDecorView(), R.id.tvLanguage));
        click(activity, R.id.tvLanguage);
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView languages = dialog.findViewById(R.id.rcvLanguage);
        View spanish = languages.findViewHolderForAdapterPosition(1).itemView;
        float x = spanish.getX() + spanish.getWidth() / 2f;
        float y = spanish.getY() + spanish.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            languages.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        assertEquals("es", SessionManager.getInstance(context).getLanguageCode());
        assertTrue(activity.isFinishing());
        nextActivity(activity, SplashScreenActivity.class);
    }
}
