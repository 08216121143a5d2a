/*
 * Turns JSON replies from the driver server and from map services into app state. Each parse
 * method reads one reply shape and does one of three things: it writes fields into the shared
 * SessionManager, SessionStore or CurrentTrip singletons, it fills a list or model passed in by
 * the caller, or it returns a new object or map. One eagerly created instance is shared, and init
 * must run before any method that reaches sessionManager or context; that covers the error toasts,
 * the profile, current-trip and settings parsers, and validateResponse. Most methods check a
 * "success" flag and report failure by logging and returning false or null, never by throwing.
 * Timestamps arrive as UTC text, pass through the shared utcFormat, and are reformatted by the
 * other shared formats, so those format objects carry state from one call to the next.
 */
package com.jalnoria.eber.driver.net;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalnoria.eber.driver.MainActivity;
import com.jalnoria.eber.driver.models.BankDetailModel;
import com.jalnoria.eber.driver.models.CityItem;
import com.jalnoria.eber.driver.models.CityType;
import com.jalnoria.eber.driver.models.CurrentTrip;
import com.jalnoria.eber.driver.models.Country;
import com.jalnoria.eber.driver.models.DocumentItem;
import com.jalnoria.eber.driver.models.EmergencyContact;
import com.jalnoria.eber.driver.models.SessionStore;
import com.jalnoria.eber.driver.models.TripItem;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SimpleDateFormat and DecimalFormat fields are public, so code outside this class uses and
 * can change the very instances the parsers rely on.
 */
public class ResponseParser {
    /**
     * Created when the class loads, so getInstance never returns null, but the instance has no
     * context or sessionManager until init is called.
     */
    private static ResponseParser ourInstance = new ResponseParser();
    /**
     * Static, so the context last passed to init decides which session manager every caller writes
     * to; it stays null until init runs.
     */
    private static SessionManager sessionManager;
    /**
     * Used for toasts and for starting MainActivity; it is null before init.
     */
    private Context context;
    /**
     * The 'Z' is quoted as a literal, so the pattern carries no zone of its own. Callers set the
     * zone to UTC right before each parse; without that, the timestamp would be read as
     * device-local time.
     */
    public SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * This and the other display formats below keep the device default zone, so a parsed UTC
     * instant comes out as local wall-clock text.
     */
    public SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Example: an instant of 14:30:00.000Z formats as 4:30 PM on a device two hours ahead of UTC.
     * parseCurrentTrip switches this format's zone for one call and then sets it back to the
     * device default.
     */
    public SimpleDateFormat timeAmPmFormat = new SimpleDateFormat("h:mm a");
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Keeps at most two fraction digits and drops trailing zeros, so 3.14159 becomes "3.14" and
     * 2.0 becomes "2".
     */
    public DecimalFormat decimalFormat = new DecimalFormat("#.##");
    /**
     * Shows no fraction digits and rounds with the default half-even mode, so 7.6 becomes "8".
     */
    public DecimalFormat integerFormat = new DecimalFormat("#");
    public SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMMM yyyy");
    public SimpleDateFormat dayFormat = new SimpleDateFormat("d");
    public SimpleDateFormat dayMonthYearFormat = new SimpleDateFormat("dd MMM yyyy");

    /**
     * Private, so the instance handed out by getInstance is the only one.
     */
    private ResponseParser() {

    }

    /**
     * Returns the same instance on every call; init still has to be called once with a Context
     * before the session-writing parsers are used.
     */
    public static ResponseParser getInstance() {
        return ourInstance;
    }

    /**
     * The flags clear the existing task and start MainActivity as its new root. NEW_TASK is
     * required when starting from a non-Activity context, and init accepts any Context.
     */
    private void restartApp() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * A later call replaces both the static sessionManager and the context for every user of the
     * singleton.
     */
    public void init(Context context) {
        sessionManager = SessionManager.getInstance(context);
        this.context = context;
    }

    /**
     * Fills the CurrentTrip singleton from the "tripservice" pricing object and the "trip" charges
     * object. Keys read with get* are required: a missing one throws, is logged and yields false,
     * but the setters already called keep their new values, so CurrentTrip can be left partly
     * updated. Keys read with opt* fall back instead: NaN for a missing double and 0 for a missing
     * int.
     */
    public boolean parseFareDetails(String response) {
        AppLogger.log("ParseContent", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getBoolean throws when "success" is missing or not boolean-like, which lands in the
            // catch and returns false. A false flag returns false without touching CurrentTrip.
            if (jsonObject.getBoolean("success")) {
                CurrentTrip currentTrip = CurrentTrip.getInstance();
                JSONObject jsonTripService = jsonObject
                        .getJSONObject("tripservice");
                currentTrip.setTax(jsonTripService.getDouble("tax"));
                currentTrip.setBasePriceDistance(jsonTripService
                        .getInt("base_price_distance"));
                currentTrip
                        .setBasePrice(jsonTripService.getDouble("base_price"));
                currentTrip.setPricePerUnitDistance(jsonTripService
                        .getDouble("price_per_unit_distance"));
                currentTrip
                        .setPriceForTotalTime(jsonTripService
                                .getDouble("price_for_total_time"));
                currentTrip
                        .setPriceForWaitingTime(jsonTripService
                                .getDouble("price_for_waiting_time"));
                // From here on, the surge multiplier, user and provider tax and minimum fare
                // become NaN when absent, instead of aborting the parse.
                currentTrip.setSurgeMultiplier(jsonTripService.optDouble("surge_multiplier"));
                currentTrip.setUserTax(jsonTripService.optDouble("user_tax"));
                currentTrip.setProviderTax(jsonTripService
                        .optDouble("provider_tax"));
                currentTrip.setMinFare(jsonTripService.optDouble("min_fare"));
                // The per-trip charges come from a sibling object of "tripservice", not from
                // inside it.
                JSONObject jsonObjectTrip = jsonObject
                        .getJSONObject("trip");
                currentTrip
                        .setDistanceCost(jsonObjectTrip
                                .getDouble("distance_cost"));
                currentTrip.setTimeCost(jsonObjectTrip
                        .getDouble("time_cost"));
                currentTrip.setSurgeFee(jsonObjectTrip
                        .getDouble("surge_fee"));
                currentTrip
                        .setReferralPayment(jsonObjectTrip
                                .getDouble("referral_payment"));
                currentTrip.setPromoPayment(jsonObjectTrip
                        .getDouble("promo_payment"));
                currentTrip.setTotalDistance(jsonObjectTrip.getDouble("total_distance"));
                currentTrip.setTotal(jsonObjectTrip.getDouble("total"));
                currentTrip.setTotalTime(jsonObjectTrip.getDouble("total_time"));
                currentTrip
                        .setTotalWaitingTime(jsonObjectTrip
                                .getDouble("total_waiting_time"));
                currentTrip.setCurrency(jsonObjectTrip.getString("currency"));
                currentTrip.setUnit(jsonObjectTrip.getInt("unit"));
                currentTrip.setTaxFee(jsonObjectTrip.getDouble("tax_fee"));
                currentTrip
                        .setInvoiceNumber(jsonObjectTrip.getString("invoice_number"));
                currentTrip
                        .setTotalAfterTaxFees(jsonObjectTrip
                                .getDouble("total_after_tax_fees"));
                currentTrip.setPaymentMode(jsonObjectTrip.getInt("payment_mode"));
                currentTrip
                        .setWaitingTimeCost(jsonObjectTrip.optDouble("waiting_time_cost"));
                currentTrip.setWalletPayment(jsonObjectTrip
                        .optDouble("wallet_payment"));
                currentTrip.setRemainingPayment(jsonObjectTrip
                        .getDouble("remaining_payment"));
                currentTrip
                        .setCardPayment(jsonObjectTrip.getDouble("card_payment"));
                currentTrip
                        .setCashPayment(jsonObjectTrip.getDouble("cash_payment"));
                currentTrip
                        .setTipAmount(jsonObjectTrip.getDouble("tip_amount"));
                currentTrip.setTollAmount(jsonObjectTrip.getDouble("toll_amount"));
                currentTrip.setUserMiscellaneousFee(jsonObjectTrip
                        .getDouble("user_miscellaneous_fee"));
                currentTrip.setUserTaxFee(jsonObjectTrip.getDouble("user_tax_fee"));
                currentTrip.setProviderMiscellaneousFee(jsonObjectTrip
                        .getDouble("provider_miscellaneous_fee"));
                currentTrip.setProviderTaxFee(jsonObjectTrip
                        .getDouble("provider_tax_fee"));
                // A missing trip_type or is_min_fare_used becomes 0, and a missing
                // trip_type_amount becomes NaN.
                currentTrip.setTripType(jsonObjectTrip.optInt("trip_type"));
                currentTrip.setTripTypeAmount(jsonObjectTrip
                        .optDouble("trip_type_amount"));
                currentTrip.setIsMinFareUsed(jsonObjectTrip
                        .optInt("is_min_fare_used"));

                return true;
            } else
                return false;

        } catch (JSONException e) {
            AppLogger.logException("ParseContent", e);
            return false;
        }
    }

    /**
     * Stores the provider's profile in SessionManager. The success toast is shown before any field
     * is read, so a reply missing a required key still shows the message and then returns false.
     * Every Exception is caught, not only JSON errors, so any failure in a setter also ends as
     * false.
     */
    public boolean parseProviderProfile(String response, int requestCode) {
        AppLogger.log("ParseContent", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                // The toast uses context directly, so init must have run.
                AppUtils.showMessageToast(jsonObject.getString("message"), context);
                sessionManager.setProviderId(jsonObject
                        .getString("provider_id"));
                sessionManager.setPhone(jsonObject.getString("phone"));
                sessionManager.setBio(jsonObject.optString("bio"));
                sessionManager.setAddress(jsonObject.getString("address"));
                sessionManager.setZipCode(jsonObject.getString("zipcode"));
                sessionManager.setFirstName(jsonObject.getString("first_name"));
                sessionManager.setLastName(jsonObject.getString("last_name"));
                // Stores the picture path joined to a fixed media base address; an empty path
                // leaves just the base.
                sessionManager
                        .setProfileImage("https://media.example/"
                                + jsonObject.getString("picture"));
                sessionManager.setCountryPhoneCode(jsonObject
                        .getString("country_phone_code"));

                // Request code 11 is a profile update; account state is kept as stored
                if (requestCode != 11) {
                    sessionManager.setIsActive(jsonObject
                            .getInt("is_active"));
                    sessionManager.setSessionToken(jsonObject.getString("token"));
                    sessionManager.setSocialId(jsonObject
                            .optString("social_unique_id"));
                    sessionManager.setEmail(jsonObject.getString("email"));
                    sessionManager
                            .setIsDocumentUploaded(jsonObject
                                    .getInt("is_document_uploaded"));
                    sessionManager.setIsApproved(jsonObject
                            .getInt("is_approved"));
                    sessionManager
                            .setLoginBy(jsonObject.getString("login_by"));
                    // optInt yields 0 when provider_type is absent, so only an explicit 1 stores
                    // the partner fields. Any other value leaves the partner values stored earlier
                    // as they were.
                    int providerType = jsonObject.optInt("provider_type");
                    if (providerType == 1) {
                        sessionManager.setIsPartnerApprovedByAdmin(jsonObject
                                .getInt("is_partner_approved_by_admin"));
                        // optInt has just returned 1, so the key is present and getInt yields the
                        // same 1.
                        sessionManager.setProviderType(jsonObject.getInt("provider_type"));
                        sessionManager.setPartnerEmail(jsonObject.getString("partner_email"));
                    }

                }

                return true;
            } else
                AppUtils.showErrorToast(jsonObject.getString("error_code"), context);

        } catch (Exception e) {
            AppLogger.logException("ParseContent", e);
        }
        return false;
    }

    /**
     * Fills the caller's BankDetailModel only when the reply is successful and carries a non-null
     * "bankdetails" object. isNull is true both for a missing key and for a JSON null, so a
     * successful reply without details drops to the final return false. The result is the same as
     * for a failed reply, so callers cannot tell the two cases apart.
     */
    public boolean parseBankDetails(String response,
                                    final BankDetailModel bankModel) {
        AppLogger.log("ParseContent", response);
        try {
            JSONObject jsonResult = new JSONObject(response);
            if (jsonResult.getBoolean("success")) {
                if (!jsonResult.isNull("bankdetails")) {
                    // Reuses the variable for the nested object, since the outer reply is no
                    // longer needed after this point.
                    jsonResult = jsonResult
                            .getJSONObject("bankdetails");
                    bankModel.setBankDetailId(jsonResult
                            .getString("_id"));
                    bankModel.setAccountHolderName(jsonResult
                            .getString("bank_account_holder_name"));
                    bankModel.setAccountNumber(jsonResult
                            .getString("bank_account_number"));
                    bankModel.setBankName(jsonResult
                            .getString("bank_name"));
                    bankModel.setBankBranch(jsonResult
                            .getString("bank_branch"));
                    bankModel.setBankUniqueCode(jsonResult
                            .getString("bank_unique_code"));
                    bankModel.setSwiftCode(jsonResult
                            .getString("bank_swift_code"));
                    bankModel.setBeneficiaryAddress(jsonResult
                            .getString("bank_beneficiary_address"));

                    // All eight fields are required. A missing one throws after the earlier
                    // setters have run, leaving the model partly filled and the result false.
                    return true;
                }

            } else {
                return false;
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent", e);
            return false;
        }
        return false;
    }

    /**
     * Appends one TripItem per entry of "trips" to the caller's list without clearing it first, so
     * calling twice with the same list duplicates the entries. An empty array returns true with
     * nothing added. A JSON or date failure partway returns false, and the items already added
     * stay in the list.
     */
    public boolean parseTripHistory(String response,
                                    final ArrayList<TripItem> tripItems) {
        AppLogger.log("ParseContent", response);
        try {
            JSONObject jsonResult = new JSONObject(response);

            if (jsonResult.getBoolean("success")) {
                JSONArray jsonArrayTrips = jsonResult
                        .getJSONArray("trips");
                int tripArrayLength = jsonArrayTrips.length();

                for (int index = 0; index < tripArrayLength; index++) {
                    JSONObject jsonObjectTrip = jsonArrayTrips
                            .getJSONObject(index);
                    TripItem tripItem = new TripItem();
                    tripItem.setTripId(jsonObjectTrip
                            .getString("trip_id"));
                    tripItem.setUserProfileImage("https://media.example/"
                            + jsonObjectTrip.getString("picture"));
                    tripItem.setUserFirstName(jsonObjectTrip
                            .getString("first_name"));
                    tripItem.setUserLastName(jsonObjectTrip
                            .getString("last_name"));
                    // optString gives an empty string when "total" is absent, so a missing total
                    // never aborts the loop; the same holds for "time" below.
                    tripItem.setTotal(jsonObjectTrip
                            .optString("total"));
                    // Set before every parse because the format object is shared, and its zone is
                    // the only thing that makes the literal 'Z' mean UTC.
                    utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // The date text and the time text come from the same instant, and both are
                    // rendered in the device zone.
                    Date date = utcFormat.parse(jsonObjectTrip
                            .getString("user_create_time"));
                    tripItem.setDate(dateTimeFormat.format(date));
                    tripItem.setTime(timeAmPmFormat.format(date));
                    tripItem.setTotalTime(jsonObjectTrip.optString("time"));
                    tripItem.setCurrency(jsonObjectTrip.getString("currency"));
                    tripItem.setUnit(jsonObjectTrip.getInt("unit"));
                    tripItem.setIsTripCancelledByProvider(jsonObjectTrip
                            .getInt("is_trip_cancelled_by_provider"));
                    tripItems.add(tripItem);
                }
                return true;
            } else {
                // Unlike several other parsers here, a false flag also shows the server error code
                // as a toast. If "error_code" is absent, getString throws and the method returns
                // false through the catch.
                AppUtils.showErrorToast(jsonResult.getString("error_code"), context);
                return false;
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent", e);
            return false;
        } catch (ParseException e) {
            AppLogger.logException("ParseContent", e);
        }
        return false;
    }

    /**
     * Appends DocumentItems to the caller's list without clearing it; isFromProfile picks the
     * array key that holds the documents. This parser does not log the raw reply. Expiry parsing
     * is tolerant for each document, but a missing required key aborts the loop and returns false,
     * keeping the items already added.
     */
    public boolean parseDocuments(String response, ArrayList<DocumentItem> documentItems, boolean isFromProfile) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                DocumentItem documentItem;
                JSONArray jsonArrayDocument;
                if (isFromProfile) {
                    jsonArrayDocument = jsonObject
                            .getJSONArray("providerdocument");
                } else {
                    jsonArrayDocument = jsonObject
                            .getJSONArray("document_list");
                }
                int documentLength = jsonArrayDocument.length();
                for (int index = 0; index < documentLength; index++) {
                    documentItem = new DocumentItem();
                    JSONObject jsonObjectDoc = jsonArrayDocument
                            .getJSONObject(index);
                    documentItem
                            .setId(jsonObjectDoc.getString("_id"));
                    documentItem
                            .setDocumentPicture("https://media.example/"
                                    + jsonObjectDoc
                                    .getString("document_picture"));
                    documentItem
                            .setName(jsonObjectDoc.getString("name"));
                    documentItem
                            .setIsUploaded(jsonObjectDoc
                                    .getInt("is_uploaded"));
                    documentItem
                            .setIsExpiredDate(jsonObjectDoc
                                    .getBoolean("is_expired_date"));
                    documentItem
                            .setIsUniqueCode(jsonObjectDoc
                                    .getBoolean("is_unique_code"));
                    documentItem.setOption(jsonObjectDoc.getInt("option"));
                    // The key is read twice. A missing or empty code is stored as "" rather than
                    // left unset.
                    if (!TextUtils.isEmpty(jsonObjectDoc
                            .optString("unique_code"))) {
                        documentItem
                                .setUniqueCode(jsonObjectDoc
                                        .optString("unique_code"));
                    } else {
                        documentItem.setUniqueCode("");
                    }
                    if (!TextUtils.isEmpty(jsonObjectDoc
                            .optString("expired_date"))) {
                        // A parse failure is caught for each document on its own, so one bad date
                        // blanks only that document's expiry and the loop goes on.
                        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        try {
                            // dateFormat uses the device zone, so the stored day can differ from
                            // the UTC day near midnight; for example, 23:00Z falls on the next day
                            // on a device three hours ahead.
                            documentItem.setExpiredDate(dateFormat
                                    .format(utcFormat.parse(jsonObjectDoc
                                            .getString("expired_date"))));
                        } catch (ParseException e) {
                            documentItem.setExpiredDate("");
                            AppLogger.logException("ParseContent", e);
                        }
                    } else {
                        documentItem.setExpiredDate("");
                    }
                    documentItems.add(documentItem);
                }
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent", e);
            return false;
        }
    }

    /**
     * Writes the active trip into SessionStore, except for its id, which goes to SessionManager.
     * Returns true only after every step succeeds. A false flag returns false with no toast. A
     * missing required key or an unparseable schedule time returns false and leaves in place the
     * fields already set.
     */
    public boolean parseCurrentTrip(String response) {
        AppLogger.log("ParseContent", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                JSONArray jsonArray;
                SessionStore sessionStore = SessionStore.getInstance();
                JSONObject jsonObjectTrip = jsonObject
                        .getJSONObject("trip");

                sessionStore.setIsTip(jsonObjectTrip.getBoolean("is_tip"));
                sessionStore.setIsToll(jsonObjectTrip.getBoolean("is_toll"));
                // The trip id is the one value here kept in SessionManager rather than
                // SessionStore.
                sessionManager.setTripId(jsonObjectTrip.getString("_id"));
                sessionStore.setIsTripEnd(jsonObjectTrip
                        .getInt("is_trip_end"));
                sessionStore.setDestinationAddress(jsonObjectTrip
                        .getString("destination_address"));
                sessionStore.setSourceAddress(jsonObjectTrip
                        .getString("source_address"));
                sessionStore
                        .setUserId(jsonObjectTrip.getString("user_id"));
                sessionStore.setPaymentMode(jsonObjectTrip.optInt("payment_mode"));
                sessionStore.setIsProviderStatus(jsonObjectTrip
                        .getInt("is_provider_status"));
                sessionStore.setIsTripCancelled(jsonObjectTrip
                        .getInt("is_trip_cancelled"));
                sessionStore.setIsProviderAccepted(jsonObjectTrip
                        .getInt("is_provider_accepted"));
                sessionStore.setCurrency(jsonObjectTrip
                        .getString("currency"));
                sessionStore.setUnit(jsonObjectTrip.getInt("unit"));
                sessionStore.setUniqueId(jsonObjectTrip.getString("unique_id"));
                sessionStore.setTripType(jsonObjectTrip.optInt("trip_type"));
                // Trip type 5: show the scheduled start time in the trip's own timezone
                if (jsonObjectTrip.optInt("trip_type") == 5) {
                    // If schedule_start_time is absent, optString gives "" and parse throws
                    // ParseException, so the method returns false after storing the fields above.
                    utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date date = utcFormat.parse(jsonObjectTrip.optString("schedule_start_time"));
                    // This changes the shared timeAmPmFormat for this one time, then gives it back
                    // the device zone that the other methods format in.
                    timeAmPmFormat.setTimeZone(TimeZone.getTimeZone(jsonObjectTrip.getString("timezone")));
                    // Example: a start of 14:30:00.000Z with a zone five and a half hours ahead of
                    // UTC is stored as 8:00 PM. TimeZone.getTimeZone returns GMT for an unknown
                    // ID, so a bad ID formats as UTC instead of failing.
                    sessionStore.setScheduleStartTime(timeAmPmFormat.format(date));
                    // The reset runs only on the normal path. A missing "timezone" throws before
                    // setTimeZone is called, so the shared format keeps its zone in that case.
                    timeAmPmFormat.setTimeZone(TimeZone.getDefault());
                }

                jsonArray = jsonObjectTrip
                        .getJSONArray("sourceLocation");
                // Coordinates are kept as strings in [latitude, longitude] order. An array with
                // fewer than two entries throws, and the method returns false.
                sessionStore.setSourceLatitude(jsonArray.getString(0));
                sessionStore.setSourceLongitude(jsonArray.getString(1));

                jsonArray = jsonObjectTrip
                        .getJSONArray("destinationLocation");
                sessionStore.setDestinationLatitude(jsonArray.getString(0));
                sessionStore.setDestinationLongitude(jsonArray.getString(1));

                // These four values come from the top-level reply, not from "trip". When absent,
                // the wait time becomes 0, the minute text "", the price NaN, and the pin URL only
                // the media base address.
                sessionStore.setTotalWaitTime(jsonObject.optInt("total_wait_time"));
                sessionStore.setWaitingTimeStartAfterMinute(jsonObject.optString("waiting_time_start_after_minute"));
                sessionStore.setPriceForWaitingTime(jsonObject.optDouble("price_for_waiting_time"));
                sessionStore
                        .setMapPinImageUrl("https://media.example/"
                                + jsonObject.optString("map_pin_image_url"));
                return true;
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent", e);
        } catch (ParseException e) {
            // Unlike the JSON case, this prints the stack trace instead of going through
            // AppLogger; either way the method falls through to false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Replaces the caller's list with the "city" entries. Once the reply parses as JSON, the list
     * is cleared before "success" is checked, so a false flag leaves it empty; a body that is not
     * JSON leaves it unchanged. Every Exception is caught, and a bad entry leaves a partial list
     * with false.
     */
    public boolean parseCities(String response,
                               ArrayList<CityItem> cityItems) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            cityItems.clear();
            if (jsonObject.getBoolean("success")) {
                JSONArray jsonArray = jsonObject.getJSONArray("city");
                int length = jsonArray.length();
                for (int index = 0; index < length; index++) {
                    // The constructor takes the city name first, then its id; the entry object is
                    // looked up once for each.
                    cityItems.add(new CityItem(jsonArray.getJSONObject(index)
                            .getString("cityname"), jsonArray
                            .getJSONObject(index).getString("_id")));
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            AppLogger.logException("ParseContent", e);
            return false;
        }
    }

    /**
     * Stores the requesting user's name, picture, phone and country code in SessionStore and
     * returns false on a false flag or any missing key.
     */
    public boolean parseRequestInfo(String response) {
        AppLogger.log("ParseContent", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                JSONObject jsonObjectUser;
                SessionStore sessionStore = SessionStore.getInstance();
                jsonObjectUser = jsonObject.getJSONObject("user");
                sessionStore.setUserFirstName(jsonObjectUser
                        .getString("first_name"));
                sessionStore.setUserLastName(jsonObjectUser.getString("last_name"));
                sessionStore.setUserProfileImage("https://media.example/"
                        + jsonObjectUser.getString("picture"));
                sessionStore.setUserPhone(jsonObjectUser.getString("phone"));
                sessionStore
                        .setUserCountryPhoneCode(jsonObjectUser.getString("country_phone_code"));
                // The remaining response time is read from the top-level reply, not from the
                // "user" object.
                sessionStore.setTimeLeftToRespondTrip(jsonObject
                        .getInt("time_left_to_responds_trip"));
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent", e);
            return false;
        }
    }

    /**
     * Replaces the caller's list with one CityType per "citytypes" entry. The list is cleared only
     * after success is confirmed, so a false flag keeps the old contents and shows the error
     * toast. A JSON failure after the clear leaves a partly refilled list.
     */
    public boolean parseCityTypes(String response, ArrayList<CityType> cityTypes) {
        AppLogger.log("ParseContent", response);
        try {
            JSONObject jsonResult = new JSONObject(response);
            if (jsonResult.getBoolean("success")) {
                cityTypes.clear();
                JSONObject jsonObjectCityDetail = jsonResult
                        .getJSONObject("city_detail");
                JSONArray jsonArrayCityType = jsonResult
                        .getJSONArray("citytypes");
                int cityTypeLength = jsonArrayCityType.length();
                for (int index = 0; index < cityTypeLength; index++) {
                    CityType cityType = new CityType();
                    JSONObject jsonObject = jsonArrayCityType
                            .getJSONObject(index);
                    cityType.setBasePrice(jsonObject.getDouble("base_price"));
                    cityType.setId(jsonObject.getString("_id"));
                    cityType.setTypeId(jsonObject.getString("typeid"));
                    cityType.setPricePerUnitDistance(jsonObject
                            .getDouble("price_per_unit_distance"));
                    cityType.setMaxSpace(jsonObject
                            .getInt("max_space"));

                    cityType.setCancellationFee(jsonObject.getDouble("cancellation_fee"));
                    cityType.setPriceForTotalTime(jsonObject
                            .getDouble("price_for_total_time"));
                    cityType.setPriceForWaitingTime(jsonObject
                            .getDouble("price_for_waiting_time"));
                    cityType.setBasePriceDistance(jsonObject
                            .getInt("base_price_distance"));
                    cityType.setTax(jsonObject.getDouble("tax"));
                    cityType.setProviderProfit(jsonObject.getDouble("provider_profit"));
                    cityType.setMinFare(jsonObject.getDouble("min_fare"));
                    // Currency and unit are not per type: every CityType gets the reply's
                    // top-level currency and the unit from "city_detail".
                    cityType.setCurrency(jsonResult.getString("currency"));
                    cityType.setUnit(jsonObjectCityDetail.getInt("unit"));
                    JSONObject jsonObjectType = jsonObject
                            .getJSONObject("type_details");
                    // typename and service_type are optional and become "" and 0 when absent,
                    // while type_image_url is required.
                    cityType.setTypeName(jsonObjectType.optString("typename"));
                    cityType.setTypeImageUrl("https://media.example/"
                            + jsonObjectType.getString("type_image_url"));
                    cityType.setServiceType(jsonObjectType.optInt("service_type"));

                    cityTypes.add(cityType);
                }
                return true;
            } else {
                AppUtils.showErrorToast(jsonResult.getString("error_code"), context);
                return false;
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent", e);
            return false;
        }
    }

    /**
     * All four keys are required. A missing later key leaves the earlier ones stored and returns
     * false.
     */
    public boolean parseSettings(String response) {
        AppLogger.log("ParseContent", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                sessionManager.setGoogleKey(jsonObject.getString("android_provider_app_google_key"));
                sessionManager.setHotlineAppId(jsonObject.getString("hotline_app_id"));
                sessionManager.setHotlineAppKey(jsonObject.getString("hotline_app_key"));
                sessionManager.setTwilioNumber(jsonObject.getString("twilio_number"));
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent", e);
            return false;
        }
    }

    /**
     * Has no "success" check; it succeeds whenever a "country" array is present. The list is
     * cleared only after that array is found, so a reply without it leaves the caller's list
     * unchanged. A bad entry later leaves a partial list and returns false.
     */
    public boolean parseCountries(String response, ArrayList<Country> countries) {
        AppLogger.log("ParseContent", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("country");
            int countryLength = jsonArray.length();
            countries.clear();
            for (int index = 0; index < countryLength; index++) {
                Country country = new Country();
                JSONObject jsonObjectCountry = jsonArray.getJSONObject(index);
                country.setCountryPhoneCode(jsonObjectCountry
                        .getString("countryphonecode"));
                country.setCountryName(jsonObjectCountry.getString("countryname"));
                country.setPhoneNumberLength(jsonObjectCountry.getInt("phone_number_length"));
                country.setPhoneNumberMinLength(jsonObjectCountry.getInt("phone_number_min_length"));
                countries.add(country);
            }
            return true;
        } catch (JSONException e) {
            AppLogger.logException("ParseContent", e);
            return false;
        }
    }

    /**
     * Builds and returns a new TripItem from "trip" and "user", or returns null on a false flag or
     * any JSON or date error. It also hands the same reply to parseFareDetails to refresh
     * CurrentTrip and ignores that result. A fare block that fails to parse still lets the
     * TripItem be returned.
     */
    public TripItem parseTripDetails(String response) {
        AppLogger.log("ParseContent", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                JSONObject jsonObjectTrip = jsonObject
                        .getJSONObject("trip");
                TripItem tripItem = new TripItem();
                tripItem.setSourceAddress(jsonObjectTrip.getString("source_address"));
                tripItem.setDestinationAddress(jsonObjectTrip
                        .getString("destination_address"));
                tripItem.setTripId(jsonObjectTrip.getString("_id"));
                tripItem.setTotalDistance(jsonObjectTrip
                        .getString("total_distance"));
                // Here total is required and kept as text, while the history parser treats it as
                // optional.
                tripItem.setTotal(jsonObjectTrip.getString("total"));
                utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = utcFormat.parse(jsonObjectTrip
                        .getString("user_create_time"));
                // Uses the date-only format here, while the history parser uses date and time;
                // both render in the device zone.
                tripItem.setDate(dateFormat.format(date));
                tripItem.setTime(timeAmPmFormat.format(date));
                tripItem.setTotalTime(jsonObjectTrip.getString("total_time"));
                tripItem.setIsTripCancelledByProvider(jsonObjectTrip.getInt("is_trip_cancelled_by_provider"));
                tripItem.setProviderServiceFees(jsonObjectTrip.getDouble("provider_service_fees"));
                tripItem.setIsCancellationFee(jsonObjectTrip.optInt("is_cancellation_fee"));
                tripItem.setIsTripCompleted(jsonObjectTrip.optInt("is_trip_completed"));
                tripItem.setUniqueId(jsonObjectTrip.optString("unique_id"));
                tripItem.setIsUserRated(jsonObjectTrip.optInt("is_user_rated"));
                tripItem.setIsTripCancelled(jsonObjectTrip.optInt("is_trip_cancelled"));


                JSONObject jsonObjectUser = jsonObject
                        .getJSONObject("user");
                tripItem.setUserFirstName(jsonObjectUser.getString("first_name"));
                tripItem.setUserLastName(jsonObjectUser.getString("last_name"));
                tripItem.setUserProfileImage("https://media.example/"
                        + jsonObjectUser.getString("picture"));
                tripItem.setUserPhone(jsonObjectUser.getString("phone"));

                tripItem.setMapImage(jsonObject.getString("map"));

                // Parses the whole string again. CurrentTrip is updated only if the reply also
                // holds the "tripservice" and "trip" objects that method reads.
                parseFareDetails(response);

                return tripItem;
            } else {

                // A missing "error_code" throws into the catch, which also yields null.
                AppUtils.showErrorToast(jsonObject.getString("error_code"), context);
                return null;
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent", e);
            return null;
        } catch (ParseException e) {
            AppLogger.logException("ParseContent", e);
            return null;
        }
    }

    /**
     * Empties the given list, refills it with one LatLng per pickup location and returns that same
     * list, never null. optBoolean treats a missing flag as false, giving an empty list. Any
     * exception ends the loop and returns the points added so far.
     */
    public ArrayList<LatLng> parsePickupLocations(String response,
                                                  ArrayList<LatLng> points) {
        try {
            points.clear();
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.optBoolean("success")) {
                JSONArray jsonArrayLocations = jsonObject
                        .getJSONArray("pickup_locations");
                int locationCount = jsonArrayLocations.length();
                for (int index = 0; index < locationCount; index++) {
                    // Each entry's "sourceLocation" holds [latitude, longitude], and it is looked
                    // up twice, once for each coordinate.
                    double lat = jsonArrayLocations.getJSONObject(index)
                            .getJSONArray("sourceLocation")
                            .getDouble(0);
                    double lng = jsonArrayLocations.getJSONObject(index)
                            .getJSONArray("sourceLocation")
                            .getDouble(1);
                    points.add(new LatLng(lat, lng));
                }
            }

        } catch (Exception e) {
            AppLogger.logException("ParseContent", e);
        }
        return points;
    }

    /**
     * Reads a distance-matrix reply for one origin and one destination: the first destination
     * address, and the distance and duration "value" of the first element, as text. No status
     * check is made. A missing distance or duration is stored as "0", while a missing address, row
     * or element makes the method return null.
     */
    public HashMap<String, String> parseDistanceMatrix(String response) {
        AppLogger.log("ParseContent", response);
        HashMap<String, String> tripDetails = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            tripDetails.put("destination_addresses", jsonObject
                    .getJSONArray("destination_addresses").getString(0));
            JSONObject jsonObjectElement = jsonObject
                    .getJSONArray("rows").getJSONObject(0)
                    .getJSONArray("elements").getJSONObject(0);
            if (jsonObjectElement.has("distance")) {
                // getString turns a numeric value into text, so 1234 comes back as "1234".
                tripDetails.put("distance", jsonObjectElement
                        .getJSONObject("distance").getString("value"));
            } else {
                tripDetails.put("distance", "0");
            }
            if (jsonObjectElement.has("duration")) {
                tripDetails.put("duration", jsonObjectElement
                        .getJSONObject("duration").getString("value"));
            } else {
                tripDetails.put("duration", "0");

            }
            return tripDetails;
        } catch (JSONException e) {
            AppLogger.logException("ParseContent", e);
        }
        return null;
    }

    public boolean parseEmergencyContacts(String response, ArrayList<EmergencyContact> contactList) {
        AppLogger.log("ParseContent", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                JSONArray jsonArrayEmr = jsonObject
                        .getJSONArray("emergency_contact_data");
                int emrArrayLength = jsonArrayEmr.length();
                for (int index = 0; index < emrArrayLength; index++) {
                    EmergencyContact emrContact = new EmergencyContact();
                    JSONObject jsonObjectEmr = jsonArrayEmr
                            .getJSONObject(index);
                    emrContact.setId(jsonObjectEmr.getString("_id"));
                    emrContact.setName(jsonObjectEmr.getString("name"));
                    emrContact.setPhone(jsonObjectEmr.getString("phone"));
                    emrContact.setIsAlwaysShareRideDetail(jsonObjectEmr
                            .getInt("is_always_share_ride_detail"));
                    contactList.add(emrContact);
                }
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent", e);
            return false;
        }
    }

    /**
     * Checks only for an empty body and for session-ending error codes, not for success. Any other
     * failed reply, and any body that is not JSON, still returns true, leaving the specific parser
     * to deal with it. An empty or null body is logged and returns false.
     */
    public boolean validateResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            AppLogger.log("HTTP_RESPONSE", response);
            return false;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // optBoolean counts a missing flag as failure, so the error code is checked in
                // that case too.
                if (!jsonObject.optBoolean("success")) {
                    final String errorCode = jsonObject.optString("error_code");
                    // Session rejected by the server: drop the token and return to the start screen
                    if (TextUtils.equals(errorCode, "451")
                            || TextUtils.equals(errorCode, "479")) {
                        AppLogger.log("HTTP_RESPONSE", response);
                        AppUtils
                                .showErrorToast(errorCode, context);
                        // The stored token is cleared before MainActivity is started.
                        sessionManager.setSessionToken(null);
                        restartApp();
                        return false;
                    }
                }
            } catch (JSONException e) {
                // A body that is not JSON is only logged here, and the method still returns true.
                AppLogger.logException("ParseContent", e);
            }
            return true;
        }
    }

    /**
     * Reads the first result of a geocoding reply into a map holding "lat", "lng" and up to four
     * address parts. Returns null when the status is not "OK" or a required key is missing. A part
     * with no matching component is simply absent from the map.
     */
    public HashMap<String, String> parseGeocode(String responseJson) {
        AppLogger.log("ParseContent", responseJson);

        HashMap<String, String> mapAddress = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            if (jsonObject.getString("status").equals("OK")) {
                JSONObject response = jsonObject.getJSONArray("results")
                        .getJSONObject(0);
                JSONArray addressComponents = response
                        .getJSONArray("address_components");
                JSONObject geometry = response.getJSONObject("geometry");
                // getString keeps the coordinates as text, so 12.97 is stored as "12.97".
                mapAddress.put("lat",
                        geometry.getJSONObject("location").getString("lat"));
                mapAddress.put("lng",
                        geometry.getJSONObject("location").getString("lng"));
                int componentCount = addressComponents.length();
                for (int index = 0; index < componentCount; index++) {
                    JSONObject addressItem = addressComponents.getJSONObject(index);
                    JSONArray addressItemType = addressItem
                            .getJSONArray("types");

                    // Only the first entry of each component's "types" is compared, so a component
                    // whose matching type is listed second is skipped. A later component with the
                    // same first type overwrites the earlier value.
                    if ("locality".equals(addressItemType.get(0).toString())) {
                        mapAddress.put("locality",
                                addressItem.getString("long_name"));
                    } else if ("administrative_area_level_2"
                            .equals(addressItemType.get(0).toString())) {
                        mapAddress.put("administrative_area_level_2",
                                addressItem.getString("long_name"));
                    } else if ("administrative_area_level_1"
                            .equals(addressItemType.get(0).toString())) {
                        mapAddress.put("administrative_area_level_1",
                                addressItem.getString("long_name"));

                    } else if ("country".equals(addressItemType.get(0)
                            .toString())) {
                        mapAddress.put("country",
                                addressItem.getString("long_name"));
                    }
                }
                return mapAddress;
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent", e);
        }
        return null;
    }
}
