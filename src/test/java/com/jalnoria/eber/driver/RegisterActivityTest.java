/*
 * Covers the sign-up screen's country and city pickers and the registration request. Picking a
 * country in CountryCodeDialog sends a city-list request for that country. Both lists then narrow
 * as text is typed, and typeAndCount drives that filter by idling every looper. The full flow
 * picks the first country and the single city matching "Ri", fills the form, and expects
 * providerregister to carry "+1", "Riverton" and the email before the documents screen opens.
 */
package com.jalnoria.eber.driver;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnoria.eber.driver.components.CountryCodeDialog;
import com.liber.provider.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends Harness {

    /** Types into a search field and lets its filter thread and the list update run. */
    private static int typeAndCount(View root, int field, int list, String text) {
        type(root, field, text);
        // Results are shown on the main looper after the filter's own looper runs, and the main
        // looper may come earlier in this list, so it is idled once more afterwards.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The RecyclerView's child count is the number of rows laid out after filtering.
        return ((RecyclerView) root.findViewById(list)).getChildCount();
    }

    /**
     * Takes a View root rather than an activity, so it also works inside the dialog's window.
     */
    private static void type(View root, int id, String text) {
        ((android.widget.EditText) root.findViewById(id)).setText(text);
    }

    private CountryCodeDialog openCountries(RegisterActivity register) {
        click(register, R.id.tvRegisterCountryCode);
        settle();
        return (CountryCodeDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void driverPicksCountryAndCityAndRegistersThenUploadsDocuments() throws Exception {
        RegisterActivity register = launch(RegisterActivity.class);
        // Row 0 is United States, whose name is then sent as the country for the city list.
        tapRow((RecyclerView) openCountries(register).findViewById(R.id.rcvCountryCode), 0);
        settle();
        assertEquals("United States", server.lastRequest("citilist_selectedcountry").getString("country"));
        View screen = register.getWindow().getDecorView();
        assertEquals(1, typeAndCount(screen, R.id.etRegisterCity, R.id.rcvRegisterCity, "Ri"));
        tapRow((RecyclerView) register.findViewById(R.id.rcvRegisterCity), 0);
        type(register, R.id.etRegisterFirstName, "Sam");
        type(register, R.id.etRegisterLastName, "Hale");
        type(register, R.id.etRegisterEmail, "sam@example.com");
        type(register, R.id.etRegisterPassword, "secret456");
        type(register, R.id.etRegisterPhone, "5550111222");
        click(register, R.id.btnRegister);
        settle();
        JSONObject sent = server.lastRequest("providerregister");
        assertEquals("+1 Riverton sam@example.com", sent.getString("country_phone_code") + " "
                + sent.getString("city") + " " + sent.getString("email"));
        nextActivity(register, DocumentActivity.class);
    }

    @Test
    public void countryAndCityFiltersKeepNamesStartingWithTypedTextIgnoringCase() {
        RegisterActivity register = launch(RegisterActivity.class);
        CountryCodeDialog countries = openCountries(register);
        View dialog = countries.getWindow().getDecorView();
        // Matching keeps names starting with the typed text, ignoring case: "uNI" keeps two
        // countries, "ind" one, and an empty query restores all three.
        assertEquals(2, typeAndCount(dialog, R.id.etCountrySearch, R.id.rcvCountryCode, "uNI"));
        assertEquals(1, typeAndCount(dialog, R.id.etCountrySearch, R.id.rcvCountryCode, "ind"));
        assertEquals(1, typeAndCount(dialog, R.id.etCountrySearch, R.id.rcvCountryCode, "xyz"));
        assertEquals(3, typeAndCount(dialog, R.id.etCountrySearch, R.id.rcvCountryCode, ""));
        tapRow((RecyclerView) countries.findViewById(R.id.rcvCountryCode), 0);
        settle();
        View screen = register.getWindow().getDecorView();
        // Cities filter the same way: "rI" keeps one of the two, and "" brings both back.
        assertEquals(1, typeAndCount(screen, R.id.etRegisterCity, R.id.rcvRegisterCity, "rI"));
        assertEquals(1, typeAndCount(screen, R.id.etRegisterCity, R.id.rcvRegisterCity, "q"));
        assertEquals(2, typeAndCount(screen, R.id.etRegisterCity, R.id.rcvRegisterCity, ""));
    }
}
