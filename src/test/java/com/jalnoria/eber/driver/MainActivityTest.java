package com.jalnoria.eber.driver;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.jalnoria.eber.driver.components.LanguageDialog;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.liber.provider.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends Harness {

    private static void tapRow(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + 1, y = row.getTop() + 1;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void signInAndRegisterLinksOpenTheirScreens() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tvSingIn);
        nextActivity(main, SignInActivity.class);
        click(main, R.id.tvRegister);
        nextActivity(main, RegisterActivity.class);
    }

    @Test
    public void choosingAnotherLanguageSavesItsCodeAndRestartsAtSplash() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tvChangeLanguage);
        settle();
        LanguageDialog dialog = (LanguageDialog) ShadowDialog.getLatestDialog();
        tapRow((RecyclerView) dialog.findViewById(R.id.rcvLanguage), 1);
        assertEquals("es", SessionManager.getInstance(context).getLanguageCode());
        nextActivity(main, SplashScreenActivity.class);
        assertTrue(main.isFinishing());
    }
}
