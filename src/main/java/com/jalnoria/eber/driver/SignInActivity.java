/*
 * Handles the driver sign-in screen. A tap on the sign-in button runs isValid, which stops at the
 * first empty or malformed field, shows a toast and focuses that field. Only when every check
 * passes does signIn build the JSON body and send it with request code 70. The reply comes back
 * through onResult, which closes the progress dialog that signIn opened and hands a non-empty
 * reply for code 70 to the response parser. The activity also shows or hides the connectivity and
 * GPS dialogs as those states change, and acts on admin approval or decline.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.net.ApiRequest;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.liber.provider.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a driver in with email and password. The reply is stored by parseProviderProfile, and a
 * signed-in driver goes on to the drawer as the splash sends one.
 */
public class SignInActivity extends BaseActivity {
    private MyFontEdittextView emailInput;
    private MyFontEdittextView passwordInput;
    private MyFontButton signInButton;
    private MyFontTextView registerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        initToolbar();
        showToolbarTitle(getString(R.string.text_sign_in));
        emailInput = (MyFontEdittextView) findViewById(R.id.etSignInEmail);
        passwordInput = (MyFontEdittextView) findViewById(R.id.etSignInPassword);
        signInButton = (MyFontButton) findViewById(R.id.btnSignIn);
        registerText = (MyFontTextView) findViewById(R.id.tvGotoRegister);
        // Both listeners are this activity, and onClick tells the two views apart by their id.
        signInButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
    }

    private void signIn() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The email is trimmed here just as in isValid, so the value that was checked is the
            // value that is sent; the password is not trimmed, so leading and trailing spaces
            // count as part of it.
            jsonObject.accumulate("email", emailInput.getText().toString().trim());
            jsonObject.accumulate("password", passwordInput.getText().toString());
            jsonObject.accumulate("device_token", sessionManager.getDeviceToken());
            jsonObject.accumulate("device_type", "android");
            jsonObject.accumulate("login_by", "manual");
            jsonObject.accumulate("app_version", getAppVersion());
            // The dialog is shown only after every field has been added, so a JSONException thrown
            // while building the body is logged without leaving an open dialog or sending a
            // request.
            AppUtils.showProgressDialog(this, getString(R.string.msg_loading), false, null);
            // Request code 70 must match the case in onResult, or the reply is dropped after the
            // dialog is closed.
            new ApiRequest(this, "https://app.example/providerslogin", jsonObject, 70, this, "POST");
        } catch (JSONException e) {
            AppLogger.handleException("SignInActivity", e);
        }
    }

    @Override
    public void onResult(String response, int requestCode) {
        // The dialog is closed for every reply, including an empty one, before anything else is
        // checked.
        AppUtils.hideProgressDialog();
        // An empty reply only closes the dialog: no message is shown and the driver stays on this
        // screen.
        if (!TextUtils.isEmpty(response)) {
            switch (requestCode) {
                case 70:
                    AppLogger.log("PROVIDER_LOGIN", response);
                    // A refused sign-in has its error shown by the parser and stays here.
                    if (responseParser.parseProviderProfile(response, requestCode)) {
                        openMainDrawer();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected boolean isValid() {
        // The checks run in order and the first failure wins; for example, an empty email together
        // with an empty password shows only the email message and focuses the email field.
        String msg = null;
        String email = emailInput.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            msg = getString(R.string.msg_enter_email);
            emailInput.requestFocus();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            msg = getString(R.string.msg_enter_valid_email);
            emailInput.requestFocus();
        } else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            msg = getString(R.string.msg_enter_password);
            passwordInput.requestFocus();
        }
        // A null msg means every check passed.
        if (msg != null) {
            AppUtils.showToast(msg, this);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignIn:
                if (isValid()) {
                    signIn();
                }
                break;
            case R.id.tvGotoRegister:
                openRegister();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNavigationClick() {
        // The toolbar's back arrow goes through onBackPressed, so it gets the same slide animation
        // as the system back key.
        onBackPressed();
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
    public void onProvidersChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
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
    protected void onResume() {
        super.onResume();
        // The listeners are set on every resume rather than once in onCreate, so they are set
        // again each time the activity comes back to the foreground.
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed so that it applies to this activity's
        // closing, which slides out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
