package com.jalnoria.eber.driver;

import android.support.v7.widget.RecyclerView;

import com.jalnoria.eber.driver.components.LanguageDialog;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.liber.provider.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends Harness {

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
