/*
 * Runs the driver app's launch sequence: crash reporting is set up first, then, once there is a
 * connection, the server settings are requested. The settings reply goes through onResult into
 * handleSettingsResponse, which stores the provider flags in sessionManager and compares the
 * advertised version with the installed one. A newer version opens an update dialog. Otherwise
 * fetchAppKeys is called, and its reply (request 32) opens the drawer for a stored session or the
 * main screen for none. Connectivity and GPS callbacks show or clear their dialogs and request the
 * settings again once the condition returns.
 */
package com.jalnoria.eber.driver;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.jalnoria.eber.driver.components.ConfirmDialog;
import com.jalnoria.eber.driver.net.ApiRequest;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.liber.provider.R;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends BaseActivity {
    /**
     * Without a connection only the dialog is shown; the settings request then waits for
     * onConnectivityChanged to report the network back.
     */
    private void startAppFlow() {
        if (!AppUtils.isInternetConnected(this)) {
            showInternetDialog();
        } else {
            dismissGpsDialog();
            dismissInternetDialog();
            fetchSettingDetail();
        }
    }

    /**
     * With a forced update the negative button exits the app. Otherwise it skips the update and
     * carries on to fetchAppKeys, the same step taken when no newer version exists.
     */
    private void showUpdateDialog(final boolean isForceUpdate) {
        String negativeButton;
        if (isForceUpdate) {
            negativeButton = getResources().getString(R.string.text_exit_caps);
        } else {
            negativeButton = getResources().getString(R.string.text_not_now);
        }
        new ConfirmDialog(SplashScreenActivity.this, getResources().getString(R.string.text_update_app), getResources().getString(R.string.meg_update_app), getResources().getString(R.string.text_update), negativeButton) {
            @Override
            public void onYes() {
                String packageName = getPackageName();
                // The store app's scheme is tried first; if no activity handles it, the web
                // listing opens instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                dismiss();
                // The app's task is closed after sending the user to the store, so the launch flow
                // does not go on in the old version.
                finishAffinity();
            }

            @Override
            public void onNo() {
                dismiss();
                if (isForceUpdate) {
                    finishAffinity();
                } else {
                    fetchAppKeys(SplashScreenActivity.this);
                }
            }
        }.show();
    }

    /**
     * Compares the two version strings part by part. A part that one of them lacks counts as 0,
     * so "1.2" against "1.2.0" is not newer.
     */
    private boolean isNewerVersion(String onlineVersion) {
        // Parts are compared as numbers, not as text: online "1.10" against installed "1.9" gives
        // 1 = 1, then 10 > 9, so it is newer.
        String[] onlineVersionNumbers = onlineVersion.split("\\.");
        String[] currentVersionNumbers = getAppVersion().split("\\.");
        int partCount = Math.max(onlineVersionNumbers.length, currentVersionNumbers.length);
        for (int i = 0; i < partCount; i++) {
            if (versionPart(onlineVersionNumbers, i) > versionPart(currentVersionNumbers, i)) {
                return true;
            }
            // Both sides go through versionPart, so a part with a suffix such as "0-beta"
            // counts as its leading number and throws nothing.
            if (versionPart(onlineVersionNumbers, i) != versionPart(currentVersionNumbers, i)) {
                return false;
            }

        }
        return false;
    }

    /**
     * The leading digits of the part at index as a number; 0 for a missing part or one that
     * starts with no digit.
     */
    private static double versionPart(String[] parts, int index) {
        // Trims the part, then removes everything from the first non-digit on: "3rc1" gives "3", "
        // 2" gives "2", "beta" gives "" and so 0.
        String digits = index < parts.length ? parts[index].trim().replaceFirst("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Double.parseDouble(digits);
    }

    private void fetchSettingDetail() {
        JSONObject jsonObject = new JSONObject();
        // The body is an empty JSON object; request code 33 routes the reply to
        // handleSettingsResponse via onResult.
        new ApiRequest(SplashScreenActivity.this, "https://rides.example/getsettingdetail",
                jsonObject, 33, this, "POST");
    }

    @Override
    public void onResult(String response, int requestCode) {
        // An empty reply is dropped without a retry or message, so the splash stays on screen.
        if (!TextUtils.isEmpty(response)) {
            switch (requestCode) {
                case 32:
                    AppLogger.log("GET_APP_KEYS", response);
                    // Request 32 is the app-keys reply that fetchAppKeys asks for with this
                    // activity as its listener.
                    if (responseParser.parseSettings(response)) {
                        if (!TextUtils.isEmpty(sessionManager.getSessionToken())) {
                            openMainDrawer();
                        } else {
                            openMainActivity();
                        }
                    }
                    break;
                case 33:
                    AppLogger.log("GET_SETTING_DETAIL", response);
                    handleSettingsResponse(response);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view){
    }

    @Override
    public void onConnectivityChanged(boolean isAvailable) {
        // Each report of a restored connection sends a new settings request, so the flow can run
        // more than once.
        if (isAvailable) {
            dismissInternetDialog();
            fetchSettingDetail();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onProvidersChanged(boolean isGpsOn) {
        if (isGpsOn) {
            dismissGpsDialog();
            fetchSettingDetail();
        } else {
            showGpsDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before the layout and the first request, so failures in both
        // are reported.
        Fabric.with(this,new Crashlytics());
        setContentView(R.layout.activity_splash_screen);
        startAppFlow();
    }

    @Override
    protected boolean isValid() {
        return false;
    }
    @Override
    public void onNavigationClick() {
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered in onResume, so they are set again whenever the activity
        // returns to the foreground.
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }
    @Override
    public void onAdminApproved() {
        restartDrawer();
    }
    @Override
    public void onAdminDeclined() {
        resetSession();
    }
    public void handleSettingsResponse(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);

            // getBoolean and getString throw when a key is missing or of the wrong type; the catch
            // below only logs it, and the launch flow stops there. The two optBoolean keys fall
            // back to false instead.
            if (responseJson.getBoolean("success")) {
                sessionManager.putProviderEmailVerification(responseJson.getBoolean("providerEmailVerification"));
                sessionManager.putProviderSms(responseJson.getBoolean("providerSms"));
                sessionManager.putContactUsEmail(responseJson.getString("contactUsEmail"));
                sessionManager.putAdminPhone(responseJson.getString("admin_phone"));
                sessionManager.putProviderPath(responseJson.optBoolean("providerPath"));
                sessionManager.putProviderInitiateTrip(responseJson.optBoolean("is_provider_initiate_trip"));

                if (isNewerVersion(responseJson.getString("android_provider_app_version_code"))) {
                    showUpdateDialog(responseJson.getBoolean("android_provider_app_force_update"));
                } else {
                    fetchAppKeys(SplashScreenActivity.this);
                }

            } else {

                // On failure only the error toast is shown, and no further step of the launch
                // runs.
                String errorCode = responseJson.getString("error_code");
                AppUtils.showErrorToast(errorCode, SplashScreenActivity.this);

            }
        } catch (JSONException e) {
            AppLogger.handleException(SplashScreenActivity.class.getName(), e);
        }
    }

}
