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
    public void choosingSpanishRestartsInSpanishAndEnglishBringsEnglishBack() {
        MainActivity main = launch(MainActivity.class);
        main = chooseLanguage(main, 1);
        assertEquals("es", SessionManager.getInstance(context).getLanguageCode());
        assertEquals("Iniciar sesión", text(main.getWindow().getDecorView(), R.id.tvSingIn));
        main = chooseLanguage(main, 0);
        assertEquals("Sign in", text(main.getWindow().getDecorView(), R.id.tvSingIn));
    }

    /** Taps a row of the language dialog and follows the restart through the splash. */
    private MainActivity chooseLanguage(MainActivity main, int row) {
        click(main, R.id.tvChangeLanguage);
        settle();
        LanguageDialog dialog = (LanguageDialog) ShadowDialog.getLatestDialog();
        tapRow((RecyclerView) dialog.findViewById(R.id.rcvLanguage), row);
        assertTrue(main.isFinishing());
        SplashScreenActivity splash = launch(SplashScreenActivity.class, nextActivity(main, SplashScreenActivity.class));
        return launch(MainActivity.class, nextActivity(splash, MainActivity.class));
    }
}
