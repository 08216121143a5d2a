/*
 * Start screen for a signed-out provider: it wires the sign-in, register and language links,
 * checks Google Play Services, and shows the app version. On Xiaomi devices it shows a prompt to
 * open the system auto-start settings, and only while the session's first-time flag is set.
 * Choosing a language different from the saved one stores it, closes the task and reopens the
 * splash screen; choosing the same one only closes the dialog. Admin and connectivity listeners
 * are registered again on each resume.
 */
package com.jalnoria.eber.driver;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jalnoria.eber.driver.components.EnableDialog;
import com.jalnoria.eber.driver.components.LanguageDialog;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.liber.provider.R;

public class MainActivity extends BaseActivity {
    private MyFontTextView signInText, registerText, versionText;
    private LanguageDialog languageDialog;

    /**
     * Shows the language selection dialog and handles language change.
     * If the selected language differs from the current one, updates the language
     * preference and restarts the main flow.
     */
    private void showLanguageDialog() {
        // Only one language dialog is built at a time; while one is showing, this call does
        // nothing.
        if (languageDialog == null || !languageDialog.isShowing()) {
            languageDialog = new LanguageDialog(this) {

                @Override
                public void onLanguageSelected(String name, String code) {
                    // The saved code is compared with the chosen one. For example, with "en"
                    // saved, choosing "en" only dismisses the dialog, while choosing "fr" saves
                    // "fr", closes the task and opens the splash screen.
                    if (!TextUtils.equals(sessionManager.getLanguageCode(), code)) {
                        sessionManager.putLanguageCode(code);
                        // Closing every activity in the task leaves no screen drawn in the old
                        // language before splash starts.
                        finishAffinity();
                        openSplash();
                    }
                    dismiss();
                }
            };
            languageDialog.show();
        }
    }

    /**
     * Shows the Xiaomi auto-start permission dialog if needed.
     *
     * @param isFirstTimeOnMain Whether the dialog should still be shown
     */
    private void showXiaomiAutoStartDialog(boolean isFirstTimeOnMain) {
        // Runs only when the manufacturer string is exactly "Xiaomi" and the first-time flag is
        // true.
        if (TextUtils.equals(Build.MANUFACTURER, "Xiaomi") &&
                isFirstTimeOnMain) {

            // Both button labels use the done text. The disable button is hidden below, so opening
            // the auto-start screen is the only action offered.
            EnableDialog enableDialog = new EnableDialog(this, getResources().getString(R.string
                    .msg_enable_notification_permission), getString(R.string
                    .text_done), getString(R.string.text_done)) {

                @Override
                public void onEnable() {
                    dismiss();
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.miui.securitycenter", "com" +
                            ".miui.permcenter.autostart.AutoStartManagementActivity"));
                    startActivity(intent);
                }

                @Override
                public void onDisable() {

                }
            };
            enableDialog.findViewById(R.id.btnDisable).setVisibility(View.GONE);
            enableDialog.show();
            // The flag is cleared as soon as the prompt is shown, so a later onCreate skips it.
            sessionManager.putFirstTimeOnMain(false);
        }
    }

    /**
     * Verifies that Google Play Services is available on the device.
     */
    private void checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // SUCCESS means Play Services is usable; a user-resolvable problem shows Google's
        // dialog with request code 12, and anything else closes this screen.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        12).show();
            } else {
                AppLogger.printLog("Google Play Service", "This device is not supported.");
                // An unsupported device with no user fix closes this screen.
                finish();
            }
        }
    }

    @Override
    public void onResult(String response, int requestCode) {

    }


    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onProvidersChanged(boolean providersAvailable) {
        if (providersAvailable) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    protected boolean isValid() {
        return false;
    }

    @Override
    public void onNavigationClick() {

    }

    @Override
    public void onAdminApproved() {
        restartDrawer();
    }


    @Override
    public void onAdminDeclined() {
        resetSession();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Handles the three links given this listener in onCreate: register, sign in and change
        // language.
        switch (v.getId()) {
            case R.id.tvRegister:
                openRegister();
                break;
            case R.id.tvSingIn:
                openSignIn();
                break;

            case R.id.tvChangeLanguage:
                showLanguageDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        versionText = findViewById(R.id.tvVersion);
        signInText = findViewById(R.id.tvSingIn);
        registerText = findViewById(R.id.tvRegister);

        registerText.setOnClickListener(this);
        signInText.setOnClickListener(this);
        findViewById(R.id.tvChangeLanguage).setOnClickListener(this);
        checkPlayServices();

        // Passes the saved first-time flag; the method itself decides whether to show the prompt.
        showXiaomiAutoStartDialog(sessionManager.isFirstTimeOnMain());


        // The app version is inserted into the text_version format string.
        versionText.setText(String.format(getResources().getString(R.string.text_version), getAppVersion()));


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen for connectivity and admin-approval events on every resume.
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

}
