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
     * Settings are fetched only while connected; otherwise the internet dialog is shown and
     * onConnectivityChanged retries once the network returns.
     */
    private void startAppFlow() {
        if (!AppUtils.isInternetConnected(this)) {
            showInternetDialog();
        } else {
            closeApprovalDialog();
            closeInternetDialog();
            fetchSettingDetail();
        }
    }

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
                try {
                    // Tries the store app's market: link first and falls back to the web store
                    // page only when no activity can handle that scheme.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                dismiss();
                // Closes the whole task after sending the user to the store, whether or not the
                // update is forced.
                finishAffinity();
            }

            @Override
            public void onNo() {
                dismiss();
                // With a forced update, declining exits the app; otherwise the flow continues as
                // if no update were needed.
                if (isForceUpdate) {
                    finishAffinity();
                } else {
                    moveToNextScreen(SplashScreenActivity.this);
                }
            }
        }.show();
    }

    /**
     * Returns true when the two version strings split into a different number of dot-separated
     * parts, so "1.2" against "1.2.0" always counts as newer.
     */
    private boolean isNewerVersion(String onlineVersion) {
        String[] onlineVersionNumbers = onlineVersion.split("\\.");
        String[] currentVersionNumbers = getAppVersion().split("\\.");
        int onlineVersionDigits = onlineVersionNumbers.length;
        if (onlineVersionDigits == currentVersionNumbers.length) {
            // Compares part by part from the left; the first differing part decides. For example,
            // online "2.10" against current "2.9" gives 10 > 9, which is newer.
            for (int i = 0; i < onlineVersionDigits; i++) {
                if (Double.valueOf(onlineVersionNumbers[i]) > Double.valueOf
                        (currentVersionNumbers[i])) {
                    return true;
                }
                // Parts are parsed as Integer here but as Double above, so a non-integer part such
                // as "1.2a" throws NumberFormatException rather than JSONException, and
                // handleSettingsResponse does not catch it.
                if (!Integer.valueOf(onlineVersionNumbers[i]).equals(Integer.valueOf
                        (currentVersionNumbers[i]))) {
                    return false;
                }

            }
            // Versions that are equal in every part are not newer.
            return false;
        }
        return true;
    }

    private void fetchSettingDetail() {
        JSONObject jsonObject = new JSONObject();
        new ApiRequest(SplashScreenActivity.this, "https://rides.example/getsettingdetail",
                jsonObject, 33, this, "POST");
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (!TextUtils.isEmpty(response)) {
            switch (requestCode) {
                case 32:
                    AppLogger.log("GET_APP_KEYS", response);
                    // Request 32 is handled here, but this class only sends 33, so that branch
                    // runs only if another caller uses this activity as its listener.
                    if (dataParser.parseAppKeys(response)) {
                        // A stored session token decides whether the user continues logged in or
                        // goes to login.
                        if (!TextUtils.isEmpty(preferenceHelper.getSessionToken())) {
                            continueLoggedIn();
                        } else {
                            continueToLogin();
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
        if (isAvailable) {
            closeInternetDialog();
            fetchSettingDetail();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onAdminApprovalChanged(boolean isApproved) {
        if (isApproved) {
            closeApprovalDialog();
            fetchSettingDetail();
        } else {
            showApprovalDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up before any layout or network work so that failures there are
        // reported.
        Fabric.with(this,new Crashlytics());
        setContentView(R.layout.activity_splash_screen);
        startAppFlow();
    }

    @Override
    protected boolean shouldShowMenu() {
        return false;
    }
    @Override
    public void onNavigationClick() {
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered in onResume, so they are set again each time the activity
        // returns to the foreground.
        setConnectivityListener((ConnectivityReceiver.ConnectivityListener) this);
        setAdminApprovedListener((AdminApprovedReceiver.AdminApprovedListener) this);
    }
    @Override
    public void onLeftActionClick() {
        handleLeftAction();
    }
    @Override
    public void onRightActionClick() {
        handleRightAction();
    }
    public void handleSettingsResponse(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);

            // The required keys are read with getBoolean and getString, which throw JSONException
            // when a key is missing, so the flow stops without moving on. The two flags read with
            // optBoolean default to false instead.
            if (responseJson.getBoolean("success")) {
                preferenceHelper.putProviderEmailVerification(responseJson.getBoolean("providerEmailVerification"));
                preferenceHelper.putProviderSms(responseJson.getBoolean("providerSms"));
                preferenceHelper.putContactUsEmail(responseJson.getString("contactUsEmail"));
                preferenceHelper.putAdminPhone(responseJson.getString("admin_phone"));
                preferenceHelper.putProviderPath(responseJson.optBoolean("providerPath"));
                preferenceHelper.putProviderInitiateTrip(responseJson.optBoolean("is_provider_initiate_trip"));

                // The server's "version_code" field is compared as a dotted version string against
                // getAppVersion().
                if (isNewerVersion(responseJson.getString("android_provider_app_version_code"))) {
                    showUpdateDialog(responseJson.getBoolean("android_provider_app_force_update"));
                } else {
                    moveToNextScreen(SplashScreenActivity.this);
                }

            } else {

                String errorCode = responseJson.getString("error_code");
                AppUtils.showErrorToast(errorCode, SplashScreenActivity.this);

            }
        } catch (JSONException e) {
            AppLogger.handleException(SplashScreenActivity.class.getName(), e);
        }
    }

}
