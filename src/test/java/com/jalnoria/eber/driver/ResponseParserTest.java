/*
 * Feeds ResponseParser real replies fetched from the test server through the app's ApiRequest,
 * plus hand-written JSON for replies the server does not serve. The first test walks each parser's
 * normal path, adding a bank detail and an emergency contact before reading them back. The last
 * test removes single keys from real replies to show which fields are required and which default.
 * It also shows that failed parses leave error toasts, null results or emptied lists.
 */
package com.jalnoria.eber.driver;

import com.jalnoria.eber.driver.models.*;
import com.jalnoria.eber.driver.net.ApiRequest;
import com.jalnoria.eber.driver.net.ResponseParser;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.google.android.gms.maps.model.LatLng;
import com.liber.provider.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ResponseParserTest extends Harness {
    private final ResponseParser parser = ResponseParser.getInstance();

    /** The server's reply to a signed-in request, as the app's ApiRequest hands it on. */
    private String ask(String path, String... fields) throws Exception {
        SessionManager session = SessionManager.getInstance(context);
        JSONObject body = new JSONObject().put("provider_id", session.getProviderId()).put("token", session.getSessionToken());
        for (int i = 0; i < fields.length; i += 2) {
            body.put(fields[i], fields[i + 1]);
        }
        final String[] reply = new String[1];
        new ApiRequest(context, "https://app.example/" + path, body, 0, (response, code) -> reply[0] = response, "POST");
        settle();
        return reply[0];
    }

    /**
     * Removes the key from the top level when object is null, otherwise from that nested object,
     * which must exist or getJSONObject throws.
     */
    private static String without(String reply, String object, String key) throws Exception {
        JSONObject json = new JSONObject(reply);
        (object == null ? json : json.getJSONObject(object)).remove(key);
        return json.toString();
    }

    @Test
    public void parsesTheServersReplies() throws Exception {
        signIn();
        SessionManager session = SessionManager.getInstance(context);
        assertEquals("prov-1", session.getProviderId());
        assertTrue(parser.parseSettings(ask("getappkeys")));
        assertEquals("+15550199", session.getSmsSenderNumber());
        ArrayList<Country> countries = new ArrayList<>();
        assertTrue(parser.parseCountries(ask("country_list"), countries));
        assertEquals("+1", countries.get(0).getCountryPhoneCode());
        ArrayList<CityItem> cities = new ArrayList<>();
        assertTrue(parser.parseCities(ask("citilist_selectedcountry", "country", countries.get(0).getCountryName()), cities));
        assertEquals("Springfield", cities.get(0).getCityName());
        // Saved first so that get_bank_detail below has an account number to return.
        ask("add_bank_detail", "bank_holder_type", "11", "password", "secret123", "bank_account_holder_name", "D",
                "bank_account_number", "12345678", "bank_name", "B", "bank_branch", "M", "bank_unique_code", "U",
                "bank_swift_code", "S", "bank_beneficiary_address", "A");
        BankDetailModel bank = new BankDetailModel();
        assertTrue(parser.parseBankDetails(ask("get_bank_detail"), bank));
        assertEquals("12345678", bank.getBankAccountNumber());
        ArrayList<DocumentItem> documents = new ArrayList<>();
        assertTrue(parser.parseDocuments(ask("getproviderdocument"), documents, false));
        assertEquals("DL-4455-2190", documents.get(0).getUniqueCode());
        ArrayList<TripItem> trips = new ArrayList<>();
        assertTrue(parser.parseTripHistory(ask("providerhistory"), trips));
        assertEquals(9, trips.size());
        TripItem trip = parser.parseTripDetails(ask("providertripdetail", "trip_id", "trip-1"));
        assertEquals("Union Station, Springfield", trip.getSource());
        assertTrue(parser.parseFareDetails(ask("getproviderinvoice", "trip_id", "trip-1")));
        // The invoice total stored in CurrentTrip must equal the trip detail's total cost, to
        // within 0.001.
        assertEquals(Double.parseDouble(trip.getTotalCost()), CurrentTrip.getInstance().getTotal(), 0.001);
        ask("add_emergency_contact", "name", "Ana", "phone", "5550001111");
        ArrayList<EmergencyContact> contacts = new ArrayList<>();
        assertTrue(parser.parseEmergencyContacts(ask("get_emergency_contact_list"), contacts));
        assertEquals("Ana", contacts.get(0).getName());
    }

    @Test
    public void parsesTripAndMapRepliesTheServerDoesNotServe() throws Exception {
        // There is no sign-in here, so the parser is initialised with the context directly; the
        // parsed trip id still ends up in SessionManager.
        parser.init(context);
        // The literals use unquoted keys and single quotes, which org.json's lenient parser
        // accepts.
        assertTrue(parser.parseCurrentTrip("{success:true,trip:{is_tip:true,is_toll:false,_id:'trip-7',is_trip_end:0,"
                + "destination_address:'B',source_address:'A',user_id:'u',is_provider_status:2,is_trip_cancelled:0,"
                + "is_provider_accepted:1,currency:'$',unit:1,unique_id:'7',sourceLocation:[1,2],destinationLocation:[3,4]}}"));
        assertEquals("trip-7", SessionManager.getInstance(context).getTripId());
        ArrayList<LatLng> stops = parser.parsePickupLocations("{success:true,pickup_locations:[{sourceLocation:[1.5,2.5]},"
                + "{sourceLocation:[3,4]}]}", new ArrayList<LatLng>());
        assertEquals(2, stops.size());
        // The second number of sourceLocation is read as longitude: [1.5, 2.5] gives 2.5.
        assertEquals(2.5, stops.get(0).longitude, 0);
        HashMap<String, String> matrix = parser.parseDistanceMatrix("{destination_addresses:['Park Road'],rows:[{elements:"
                + "[{distance:{value:1200},duration:{value:300}}]}]}");
        assertEquals("1200", matrix.get("distance"));
        HashMap<String, String> address = parser.parseGeocode("{status:'OK',results:[{geometry:{location:{lat:1.5,lng:2.5}},"
                + "address_components:[{long_name:'Springfield',types:['locality']},{long_name:'USA',types:['country']}]}]}");
        assertEquals("Springfield", address.get("locality"));
    }

    @Test
    public void requiredFieldsFailOptionalOnesDefaultAndSuccessFalseFails() throws Exception {
        signIn();
        String login = ask("providerslogin", "email", "driver@example.com", "password", "secret123");
        // Without bio the profile still parses and bio is stored as an empty string, while a
        // missing phone fails the whole profile.
        assertTrue(parser.parseProviderProfile(without(login, null, "bio"), 70));
        assertEquals("", SessionManager.getInstance(context).getBio());
        assertFalse(parser.parseProviderProfile(without(login, null, "phone"), 70));
        // A reply to a wrong password fails the parse and shows error_code_403 as a toast.
        assertFalse(parser.parseProviderProfile(ask("providerslogin", "email", "driver@example.com", "password", "x"), 70));
        assertEquals(context.getString(R.string.error_code_403), ShadowToast.getTextOfLatestToast());
        String invoice = ask("getproviderinvoice", "trip_id", "trip-1");
        // With surge_multiplier missing the multiplier becomes NaN, and with trip_type missing the
        // type becomes 0; a missing total, by contrast, fails the parse.
        assertTrue(parser.parseFareDetails(without(without(invoice, "tripservice", "surge_multiplier"), "trip", "trip_type")));
        assertTrue(Double.isNaN(CurrentTrip.getInstance().getSurgeMultiplier()));
        assertEquals(0, CurrentTrip.getInstance().getTripType());
        assertFalse(parser.parseFareDetails(without(invoice, "trip", "total")));
        // Both a reply without map and an unknown trip id yield null rather than a partial trip.
        assertNull(parser.parseTripDetails(without(ask("providertripdetail", "trip_id", "trip-1"), null, "map")));
        assertNull(parser.parseTripDetails(ask("providertripdetail", "trip_id", "trip-404")));
        // The list starts with an entry so that a failed city parse can be seen to clear it.
        ArrayList<CityItem> cities = new ArrayList<>(Arrays.asList(new CityItem("Old", "c")));
        assertFalse(parser.parseCities(ask("citilist_selectedcountry", "country", "Atlantis"), cities));
        assertTrue(cities.isEmpty());
        // An element with ZERO_RESULTS and no distance yields "0", whereas a geocode reply with
        // that status yields null.
        assertEquals("0", parser.parseDistanceMatrix("{destination_addresses:['P'],rows:[{elements:[{status:'ZERO_RESULTS'}]}]}").get("distance"));
        assertNull(parser.parseGeocode("{status:'ZERO_RESULTS',results:[]}"));
    }
}
