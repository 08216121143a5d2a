/*
 * Checks the entry screen: the sign-in and register links each start their own screen. Choosing a
 * language through chooseLanguage restarts through the splash, stores the language code and shows
 * the sign-in label translated. Row 1 gives Spanish and row 0 English again.
 */
package com.jalnoria.eber.driver;

import com.jalnoria.eber.driver.utils.SessionManager;
import com.liber.provider.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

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
        main = chooseLanguage(main, R.id.tvChangeLanguage, 1);
        assertEquals("es", SessionManager.getInstance(context).getLanguageCode());
        // The label is read from the screen reached after the restart, so it proves resources
        // reload in the stored language.
        assertEquals("Iniciar sesión", text(main.getWindow().getDecorView(), R.id.tvSingIn));
        main = chooseLanguage(main, R.id.tvChangeLanguage, 0);
        assertEquals("Sign in", text(main.getWindow().getDecorView(), R.id.tvSingIn));
    }
}
