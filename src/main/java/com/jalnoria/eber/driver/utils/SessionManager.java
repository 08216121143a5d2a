/*
 * The provider's stored session and settings, kept in SharedPreferences. One instance serves the
 * whole app. Some values are read and written under more than one name; each such group shares
 * one key (token, phone, picture, language, active state, document status, push sound, SMS
 * verification, SMS sender, contact-us email). A trip is running while a trip id is stored.
 */
package com.jalnoria.eber.driver.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Wraps one SharedPreferences file in typed getters and setters over fixed keys. Every write goes
 * through the three private put helpers. Every read passes its own default, so a key that was
 * never written returns that default instead of failing.
 */
public class SessionManager {
    /**
     * Name of the preferences file. Changing it leaves every value stored under the old name
     * unread, so the token reads null and every setting falls back to its default.
     */
    private static final String PREF_NAME = "driver_session";

    private static final String SESSION_TOKEN = "session_token";
    private static final String PROVIDER_ID = "provider_id";
    private static final String DEVICE_TOKEN = "device_token";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String EMAIL = "email";
    private static final String PHONE = "phone";
    private static final String COUNTRY_PHONE_CODE = "country_phone_code";
    private static final String ADDRESS = "address";
    private static final String ZIP_CODE = "zipcode";
    private static final String BIO = "bio";
    private static final String PROFILE_IMAGE = "profile_image";
    private static final String SOCIAL_ID = "social_unique_id";
    private static final String LOGIN_BY = "login_by";
    private static final String IS_ACTIVE = "is_active";
    private static final String IS_APPROVED = "is_approved";
    private static final String IS_DOCUMENT_UPLOADED = "is_document_uploaded";
    private static final String IS_PARTNER_APPROVED_BY_ADMIN = "is_partner_approved_by_admin";
    private static final String PROVIDER_TYPE = "provider_type";
    private static final String PARTNER_EMAIL = "partner_email";
    private static final String TRIP_ID = "trip_id";
    private static final String GOOGLE_KEY = "google_key";
    private static final String HOTLINE_APP_ID = "hotline_app_id";
    private static final String HOTLINE_APP_KEY = "hotline_app_key";
    private static final String SMS_SENDER_NUMBER = "sms_sender_number";
    private static final String PROVIDER_EMAIL_VERIFICATION = "provider_email_verification";
    private static final String PROVIDER_SMS = "provider_sms";
    private static final String CONTACT_US_EMAIL = "contact_us_email";
    private static final String ADMIN_PHONE = "admin_phone";
    private static final String PROVIDER_PATH = "provider_path";
    private static final String PROVIDER_INITIATE_TRIP = "provider_initiate_trip";
    private static final String LANGUAGE_CODE = "language_code";
    private static final String FIRST_TIME_ON_MAIN = "first_time_on_main";
    private static final String LAUNCHED_FROM_BACKGROUND = "launched_from_background";
    private static final String PUSH_SOUND = "push_notification_sound";
    private static final String REQUEST_SOUND = "request_sound";
    private static final String PICK_UP_SOUND = "pick_up_sound";
    private static final String HEAT_MAP = "heat_map";
    private static final String VIBRATION = "vibration";
    private static final String IDLE_COUNT = "idle_count";
    private static final String DRAWER_STATE = "drawer_state";

    /**
     * Shared instance, replaced by getInstance whenever a different application context is passed
     * in.
     */
    private static SessionManager instance;
    /**
     * The application context, or the given context when none exists. getInstance compares it by
     * identity to decide whether the cached instance still fits.
     */
    private final Context context;
    /**
     * Opened once in the constructor. All getters and setters read and write through this object.
     */
    private final SharedPreferences preferences;

    private SessionManager(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application context, so an activity passed in is not kept.
     */
    public static synchronized SessionManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // When getApplicationContext yields null, the given context is used instead, so the
        // constructor never receives null.
        if (appContext == null) {
            appContext = context;
        }
        // This is a reference comparison, not equals. An instance bound to an earlier application
        // context is therefore replaced rather than reused.
        if (instance == null || instance.context != appContext) {
            instance = new SessionManager(appContext);
        }
        return instance;
    }

    /**
     * apply() updates the in-memory map at once and writes to disk in the background, so a getter
     * called right after sees the new value. A null value removes the key, after which getters
     * return their defaults. Each call opens its own editor, so setting several fields is never
     * one atomic write.
     */
    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Same apply behaviour as putString, used for int flags and counters.
     */
    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Same apply behaviour as putString, used for on/off switches.
     */
    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    // Session token: null when signed out.

    public void setSessionToken(String token) {
        // Passing null removes the key, so getSessionToken then returns null rather than an empty
        // string.
        putString(SESSION_TOKEN, token);
    }

    /**
     * putSessionToken, setToken and setAccessToken all end here. A token set through any of them
     * is read back by getSessionToken, getToken and getAccessToken alike.
     */
    public void putSessionToken(String token) {
        setSessionToken(token);
    }

    public void setToken(String token) {
        setSessionToken(token);
    }

    public void setAccessToken(String token) {
        setSessionToken(token);
    }

    public String getSessionToken() {
        // The default is null rather than empty, unlike the profile fields, so a missing token is
        // found with a null check. An empty string stored explicitly still comes back as empty.
        return preferences.getString(SESSION_TOKEN, null);
    }

    public String getToken() {
        return getSessionToken();
    }

    public String getAccessToken() {
        return getSessionToken();
    }

    // Profile

    public void setProviderId(String providerId) {
        putString(PROVIDER_ID, providerId);
    }

    public String getProviderId() {
        // Empty string when never set, as for every profile string here.
        return preferences.getString(PROVIDER_ID, "");
    }

    public void putDeviceToken(String deviceToken) {
        putString(DEVICE_TOKEN, deviceToken);
    }

    public String getDeviceToken() {
        return preferences.getString(DEVICE_TOKEN, "");
    }

    public void setFirstName(String firstName) {
        putString(FIRST_NAME, firstName);
    }

    public String getFirstName() {
        return preferences.getString(FIRST_NAME, "");
    }

    public void setLastName(String lastName) {
        putString(LAST_NAME, lastName);
    }

    public String getLastName() {
        return preferences.getString(LAST_NAME, "");
    }

    public void setEmail(String email) {
        putString(EMAIL, email);
    }

    public String getEmail() {
        return preferences.getString(EMAIL, "");
    }

    public void setPhone(String phone) {
        putString(PHONE, phone);
    }

    /**
     * Reads the key that setPhone writes.
     */
    public String getContact() {
        return preferences.getString(PHONE, "");
    }

    public void setCountryPhoneCode(String countryPhoneCode) {
        putString(COUNTRY_PHONE_CODE, countryPhoneCode);
    }

    public String getCountryPhoneCode() {
        return preferences.getString(COUNTRY_PHONE_CODE, "");
    }

    public void setAddress(String address) {
        putString(ADDRESS, address);
    }

    public String getAddress() {
        return preferences.getString(ADDRESS, "");
    }

    public void setZipCode(String zipCode) {
        putString(ZIP_CODE, zipCode);
    }

    public String getZipCode() {
        return preferences.getString(ZIP_CODE, "");
    }

    public void setBio(String bio) {
        putString(BIO, bio);
    }

    public String getBio() {
        return preferences.getString(BIO, "");
    }

    public void setProfileImage(String profileImage) {
        putString(PROFILE_IMAGE, profileImage);
    }

    public String getProfileImage() {
        return preferences.getString(PROFILE_IMAGE, "");
    }

    /**
     * Same key and default as getProfileImage.
     */
    public String getProfilePic() {
        return getProfileImage();
    }

    public void setSocialId(String socialId) {
        putString(SOCIAL_ID, socialId);
    }

    public String getSocialId() {
        return preferences.getString(SOCIAL_ID, "");
    }

    public void setLoginBy(String loginBy) {
        putString(LOGIN_BY, loginBy);
    }

    public String getLoginBy() {
        return preferences.getString(LOGIN_BY, "");
    }

    // Account state

    public void setIsActive(int isActive) {
        // setIsActive and setActive both land here. getActive returns 0 before the first write, so
        // an unknown state reads the same as a stored 0.
        putInt(IS_ACTIVE, isActive);
    }

    public void setActive(int isActive) {
        setIsActive(isActive);
    }

    public int getActive() {
        return preferences.getInt(IS_ACTIVE, 0);
    }

    public void setIsApproved(int isApproved) {
        putInt(IS_APPROVED, isApproved);
    }

    /**
     * 0 until setIsApproved runs.
     */
    public int getIsApproved() {
        return preferences.getInt(IS_APPROVED, 0);
    }

    public void setIsDocumentUploaded(int isDocumentUploaded) {
        putInt(IS_DOCUMENT_UPLOADED, isDocumentUploaded);
    }

    public void setDocumentUploadStatus(int status) {
        setIsDocumentUploaded(status);
    }

    /**
     * Reads the key that setIsDocumentUploaded and setDocumentUploadStatus both write. It reads 0
     * until one of them runs.
     */
    public int getDocumentUploadStatus() {
        return preferences.getInt(IS_DOCUMENT_UPLOADED, 0);
    }

    public void setIsPartnerApprovedByAdmin(int isApproved) {
        putInt(IS_PARTNER_APPROVED_BY_ADMIN, isApproved);
    }

    public void setProviderType(int providerType) {
        putInt(PROVIDER_TYPE, providerType);
    }

    public void setPartnerEmail(String partnerEmail) {
        putString(PARTNER_EMAIL, partnerEmail);
    }

    // Trip

    public void setTripId(String tripId) {
        putString(TRIP_ID, tripId);
    }

    public String getTripId() {
        // Empty when no trip id is stored, including after setTripId(null), which removes the key.
        return preferences.getString(TRIP_ID, "");
    }

    public boolean isTripRunning() {
        // TextUtils.isEmpty treats null and "" alike, so setTripId("") and setTripId(null) both
        // end the trip. Any non-empty id, even " ", counts as running.
        return !TextUtils.isEmpty(getTripId());
    }

    public boolean isHaveTrip() {
        // Same answer as isTripRunning.
        return isTripRunning();
    }

    // App keys and server settings

    public void setGoogleKey(String googleKey) {
        putString(GOOGLE_KEY, googleKey);
    }

    public void setHotlineAppId(String hotlineAppId) {
        putString(HOTLINE_APP_ID, hotlineAppId);
    }

    public void setHotlineAppKey(String hotlineAppKey) {
        putString(HOTLINE_APP_KEY, hotlineAppKey);
    }

    /**
     * Writes the key that getSmsSenderNumber reads.
     */
    public void setTwilioNumber(String number) {
        putString(SMS_SENDER_NUMBER, number);
    }

    public String getSmsSenderNumber() {
        return preferences.getString(SMS_SENDER_NUMBER, "");
    }

    public void putProviderEmailVerification(boolean isOn) {
        putBoolean(PROVIDER_EMAIL_VERIFICATION, isOn);
    }

    public void putProviderSms(boolean isOn) {
        putBoolean(PROVIDER_SMS, isOn);
    }

    public boolean isPhoneVerificationOn() {
        // Reads the flag that putProviderSms writes. It is false until putProviderSms(true) runs.
        return preferences.getBoolean(PROVIDER_SMS, false);
    }

    public void putContactUsEmail(String email) {
        putString(CONTACT_US_EMAIL, email);
    }

    public String getContactUsEmail() {
        // Empty until putContactUsEmail runs.
        return preferences.getString(CONTACT_US_EMAIL, "");
    }

    public void putAdminPhone(String phone) {
        putString(ADMIN_PHONE, phone);
    }

    public String getAdminPhone() {
        // Empty until putAdminPhone runs.
        return preferences.getString(ADMIN_PHONE, "");
    }

    public void putProviderPath(boolean isOn) {
        putBoolean(PROVIDER_PATH, isOn);
    }

    public void putProviderInitiateTrip(boolean isOn) {
        putBoolean(PROVIDER_INITIATE_TRIP, isOn);
    }

    // Device settings

    public void putLanguageCode(String languageCode) {
        putString(LANGUAGE_CODE, languageCode);
    }

    public String getLanguageCode() {
        // Defaults to "en" rather than empty, so a code is returned even before putLanguageCode
        // runs.
        return preferences.getString(LANGUAGE_CODE, "en");
    }

    public String getLanguage() {
        return getLanguageCode();
    }

    public void putFirstTimeOnMain(boolean isFirstTime) {
        putBoolean(FIRST_TIME_ON_MAIN, isFirstTime);
    }

    public boolean isFirstTimeOnMain() {
        // Defaults to true, so a read before any putFirstTimeOnMain(false) reports a first visit.
        return preferences.getBoolean(FIRST_TIME_ON_MAIN, true);
    }

    public void putLaunchedFromBackground(boolean isFromBackground) {
        putBoolean(LAUNCHED_FROM_BACKGROUND, isFromBackground);
    }

    public void setPushNotificationSoundOn(boolean isOn) {
        putBoolean(PUSH_SOUND, isOn);
    }

    public boolean isPushNotificationSoundOn() {
        // The push, request and pick-up sound switches all default to on. isNotificationSoundOn
        // returns the same value as this getter.
        return preferences.getBoolean(PUSH_SOUND, true);
    }

    public boolean isNotificationSoundOn() {
        return isPushNotificationSoundOn();
    }

    public void setRequestSoundOn(boolean isOn) {
        putBoolean(REQUEST_SOUND, isOn);
    }

    public boolean isRequestSoundOn() {
        return preferences.getBoolean(REQUEST_SOUND, true);
    }

    public void setPickUpSoundOn(boolean isOn) {
        putBoolean(PICK_UP_SOUND, isOn);
    }

    public boolean isPickUpSoundOn() {
        return preferences.getBoolean(PICK_UP_SOUND, true);
    }

    public void setHeatMapEnabled(boolean isEnabled) {
        putBoolean(HEAT_MAP, isEnabled);
    }

    public boolean isHeatMapEnabled() {
        // Heat map defaults to off, unlike the sound switches.
        return preferences.getBoolean(HEAT_MAP, false);
    }

    /**
     * Nothing writes this setting, so it stays on.
     */
    public boolean isVibrationEnabled() {
        return preferences.getBoolean(VIBRATION, true);
    }

    public void setIdleCount(int idleCount) {
        putInt(IDLE_COUNT, idleCount);
    }

    public int getIdleCount() {
        // 0 before the first setIdleCount.
        return preferences.getInt(IDLE_COUNT, 0);
    }

    public void setDrawerState(int drawerState) {
        putInt(DRAWER_STATE, drawerState);
    }
}
