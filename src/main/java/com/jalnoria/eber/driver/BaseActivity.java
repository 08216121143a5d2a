/*
 * Base for the app's screens: it applies the saved language in attachBaseContext, then in onCreate
 * colours the status bar, takes the shared session and parser, and caps the font scale. It offers
 * navigation helpers, toolbar wiring, and GPS, internet, exit and vehicle dialogs, each kept in a
 * field so only one shows at a time. The toolbar setters need initToolbar to have run first.
 * Logout sends request code 9, and onResult handles the reply by clearing the token and returning
 * to MainActivity. Subclasses supply the navigation click and isValid.
 */
package com.jalnoria.eber.driver;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnoria.eber.driver.components.ConfirmDialog;
import com.jalnoria.eber.driver.components.EnableDialog;
import com.jalnoria.eber.driver.components.MyTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.interfaces.ResultListener;
import com.jalnoria.eber.driver.net.ApiRequest;
import com.jalnoria.eber.driver.net.ResponseParser;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.LocaleWrapper;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.liber.provider.R;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, AdminApprovedReceiver.AdminApprovedListener, ConnectivityReceiver.ConnectivityListener, ResultListener {
    public SessionManager sessionManager;
    public ResponseParser responseParser;
    protected Toolbar toolbar;
    public MyFontTextView titleText;
    public MyFontTextView destinationText;
    public MyFontTextView destinationTitleText;
    protected ActionBar actionBar;
    public LinearLayout addressLayout;
    public MyTitleFontTextView timeRemainText;
    /**
     * The runtime subclass's simple name, not "BaseActivity", because getClass() is resolved per
     * instance.
     */
    public String className = this.getClass().getSimpleName();
    private ImageView iconView;
    private ConfirmDialog exitDialog;
    private EnableDialog gpsDialog;
    private EnableDialog internetDialog;
    private MyFontButton toolbarButton;
    private ConfirmDialog vehicleDialog;

    /**
     * Sets drawer state 1, reopens the drawer activity and dismisses any vehicle dialog still
     * showing.
     */
    public void restartDrawer() {
        sessionManager.setDrawerState(1);
        openMainDrawer();
        dismissVehicleDialog();
    }

    /**
     * Marks the driver inactive and resets the drawer state, then shows the under-review dialog,
     * whose email button mails the contact-us address.
     */
    public void resetSession() {
        sessionManager.setActive(0);
        sessionManager.setDrawerState(0);
        showUnderReviewAlert(sessionManager.getContactUsEmail());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is coloured before any content is set. The shared parser is handed this
        // activity on every creation, so the newest activity is the one it was last given.
        super.onCreate(savedInstanceState);

        setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.color_app_status_bar_green, null));
        sessionManager = SessionManager.getInstance(this);
        responseParser = ResponseParser.getInstance();
        responseParser.init(this);
        applyFontScale(getResources().getConfiguration());
    }

    /**
     * The request is sent even if building the JSON fails, with whatever fields were added. The
     * progress dialog is dismissed by BaseActivity.onResult, so any other listener passed here
     * must dismiss it itself.
     */
    public void logout(final ResultListener resultListener) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("provider_id", sessionManager.getProviderId());
            jsonObject.accumulate("token", sessionManager.getToken());
        } catch (JSONException e) {
            AppLogger.log("MainDrawerActivity", e);
        }
        new ApiRequest(this, "https://app.example/providerlogout", jsonObject, 9, resultListener, "POST");
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_waiting_for_log_out), false, null);
    }

    /**
     * Writes a static field, so one listener serves all activities and the last caller replaces
     * any earlier one.
     */
    public void setAdminApprovedListener(AdminApprovedReceiver.AdminApprovedListener listener) {
        AdminApprovedReceiver.listener = listener;
    }

    /**
     * Also static: registering from a new activity replaces the previous activity's listener.
     */
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityListener listener) {
        ConnectivityReceiver.listener = listener;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns null if the package lookup fails.
     */
    protected String getAppVersion() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.log(BaseActivity.class.getName(), e);
        }
        return packageInfo != null ? packageInfo.versionName : null;
    }

    /**
     * Opens the system details page for this app's own package, for example so the user can grant
     * permissions there.
     */
    protected Intent getAppSettingsIntent() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        return intent;
    }

    /**
     * SHOW_IMPLICIT toggling shows the keyboard if hidden and hides it if shown.
     */
    public void toggleKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(
                InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public void openSplash() {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        startActivity(intent);
    }

    /**
     * The translucent flag must be cleared and the system-bar flag added for setStatusBarColor to
     * take effect. Below Lollipop nothing changes.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarColor(int color) {
        boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (isLollipop) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * CLEAR_TOP with NEW_TASK reuses an existing drawer instance and removes screens above it.
     * This activity is not finished here.
     */
    protected void openMainDrawer() {
        Intent intent = new Intent(this, MainDrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    protected void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // finishAffinity closes this activity and those below it in the task, so Back cannot
        // return to screens from the previous session.
        finishAffinity();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    protected void openRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    protected void openSignIn() {
        Intent intent = new Intent(this, SignInActivity.class);
        startActivity(intent);
        // Slides in from the left, the reverse of openRegister's direction, so sign-in feels like
        // going back.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The layout must already contain R.id.myToolbar, set via setContentView, or the lookups below
     * throw. The other toolbar methods rely on the views found here.
     */
    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.myToolbar);
        titleText = (MyFontTextView) toolbar.findViewById(R.id.tvTitle);
        addressLayout = (LinearLayout) toolbar.findViewById(R.id.llAddressToolbar);
        destinationTitleText = (MyFontTextView) toolbar.findViewById(R.id.tvDestinationTitle);
        destinationText = (MyFontTextView) toolbar.findViewById(R.id.tvToolbarDestination);
        iconView = (ImageView) toolbar.findViewById(R.id.ivToolbarIcon);
        timeRemainText = (MyTitleFontTextView) toolbar.findViewById(R.id.tvTimeRemain);
        toolbarButton = (MyFontButton) toolbar.findViewById(R.id.btnToolBar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The action bar is configured only when it is non-null.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Routes the toolbar's navigation tap to the subclass's onNavigationClick.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigationClick();
            }
        });
    }

    public abstract void onNavigationClick();


    protected abstract boolean isValid();

    /**
     * A new dialog is built only when none is showing. Yes opens location settings with request
     * code 2, No closes the whole task. show() is skipped while finishing, since a dialog attached
     * to a finishing window fails.
     */
    protected void showGpsDialog() {
        if (gpsDialog == null || !gpsDialog.isShowing()) {
            gpsDialog = new EnableDialog(this, getString(R.string.msg_gps_enable), getString(R.string.text_no), getString(R.string.text_yes)) {

                @Override
                public void onEnable() {
                    Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(callGPSSettingIntent, 2);
                }

                @Override
                public void onDisable() {
                    dismissGpsDialog();
                    finishAffinity();
                }
            };
            if (!isFinishing()) {
                gpsDialog.show();
            }

        }
    }

    /**
     * Same pattern as the GPS dialog but opens general settings. It uses the same request code 2,
     * so a result cannot tell the two dialogs apart by code alone.
     */
    protected void showInternetDialog() {
        if (internetDialog == null || !internetDialog.isShowing()) {
            internetDialog = new EnableDialog(this, getString(R.string.msg_internet_enable), getString(R.string.text_no), getString(R.string.text_yes)) {

                @Override
                public void onEnable() {
                    Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(settingsIntent, 2);
                }

                @Override
                public void onDisable() {
                    dismissInternetDialog();
                    finishAffinity();
                }
            };
            if (!isFinishing()) {
                internetDialog.show();
            }

        }
    }

    /**
     * The field is cleared only when the dialog was showing. A dialog closed another way stays
     * referenced, but isShowing lets the show method build a fresh one.
     */
    protected void dismissGpsDialog() {
        if (gpsDialog != null && gpsDialog.isShowing()) {
            gpsDialog.dismiss();
            gpsDialog = null;
        }
    }

    protected void dismissInternetDialog() {
        if (internetDialog != null && internetDialog.isShowing()) {
            internetDialog.dismiss();
            internetDialog = null;
        }
    }

    /**
     * Needs initToolbar first, since iconView is null until then.
     */
    public void setToolbarIcon(Drawable drawable, View.OnClickListener clickListener) {
        iconView.setImageDrawable(drawable);
        iconView.setOnClickListener(clickListener);
        iconView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the icon and the time text so the button takes their place.
     */
    public void setToolbarButton(String text, View.OnClickListener clickListener) {
        iconView.setVisibility(View.GONE);
        timeRemainText.setVisibility(View.GONE);
        toolbarButton.setVisibility(View.VISIBLE);
        toolbarButton.setOnClickListener(clickListener);
        toolbarButton.setText(text);

    }

    /**
     * Animations are given as enter, exit, pop-enter, pop-exit. The tag is both the back-stack
     * name and the fragment's tag, so it can be used to find the fragment again. The fragment
     * replaces whatever is in R.id.contain_frame.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack, boolean isAnimation, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (isAnimation) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
                    R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        }
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.replace(R.id.contain_frame, fragment, tag);
        fragmentTransaction.commit();
    }

    /**
     * Each call builds a new dialog and overwrites the field. Yes finishes the given activity's
     * task, not necessarily this one.
     */
    protected void showExitDialog(final Activity activity) {
        exitDialog = new ConfirmDialog(this, getString(R.string.text_exit_caps), getString(R.string.msg_are_you_sure), getString(R.string.text_yes), getString(R.string.text_no)) {
            @Override
            public void onYes() {
                exitDialog.dismiss();
                activity.finishAffinity();
            }

            @Override
            public void onNo() {
                exitDialog.dismiss();
            }
        };
        exitDialog.show();
    }

    /**
     * Only scales above 1.0 are reduced. For example, fontScale 1.3 on a density-2.0 screen gives
     * scaledDensity 1.0 × 2.0 = 2.0 instead of 2.6, so text keeps its designed size.
     */
    public void applyFontScale(Configuration configuration) {
        // Cap the system font scale at 1.0 so layouts keep their size
        if (configuration.fontScale > 1.0F) {
            configuration.fontScale = 1.0F;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }

    public void showUnderReviewAlert(String adminEmail) {
        showVehicleAlert(adminEmail, null);
    }

    /**
     * Shows the title alone, hiding the timer, the address row, the icon and the button.
     */
    public void showToolbarTitle(String title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        timeRemainText.setVisibility(View.GONE);
        addressLayout.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        toolbarButton.setVisibility(View.GONE);
    }

    /**
     * Sends an empty body with request code 32 to the given listener.
     */
    protected void fetchAppKeys(ResultListener resultListener) {
        JSONObject jsonObject = new JSONObject();
        new ApiRequest(this, "https://app.example/getappkeys", jsonObject, 32, resultListener, "POST");
    }

    /**
     * Builds the dialog only if none is showing. For "add_vehicle" the positive label is add or
     * edit, depending on whether vehicleId is empty, with the add-vehicle message; any other alert
     * gets the email label and the under-review message. No always dismisses the dialog and logs
     * out, with this activity handling the reply.
     */
    public void showVehicleAlert(final String alert, final String vehicleId) {
        if (vehicleDialog == null || !vehicleDialog.isShowing()) {
            final String action;
            final String message;
            if (TextUtils.equals(alert, "add_vehicle")) {
                action = TextUtils.isEmpty(vehicleId) ? getString(R.string.text_add_vehicle) : getString(R.string.text_edit_vehicle);
                message = getString(R.string.message_add_vehicle);
            } else {
                action = getString(R.string.text_email);
                message = getString(R.string.msg_under_review);
            }
            vehicleDialog = new ConfirmDialog(this, getString(R.string.text_admin_alert),
                    message, action, getString(R.string.text_logout)) {
                @Override
                public void onYes() {
                    // The branch is chosen by comparing the label strings. On the email path the
                    // alert text itself is passed as the recipient, and the dialog is not
                    // dismissed.
                    if (TextUtils.equals(action, getString(R.string.text_add_vehicle)) || TextUtils.equals(action, getString(R.string.text_edit_vehicle))) {
                        dismissVehicleDialog();
                        if (TextUtils.isEmpty(vehicleId)) {
                            openAddVehicle(true, null);
                        } else {
                            openAddVehicle(false, vehicleId);
                        }

                    } else {
                        sendEmailToAdmin(alert);
                    }
                }

                @Override
                public void onNo() {
                    dismissVehicleDialog();
                    logout(BaseActivity.this);
                }
            };
            vehicleDialog.show();
        }
    }

    public void dismissVehicleDialog() {
        if (vehicleDialog != null && vehicleDialog.isShowing()) {
            vehicleDialog.dismiss();
            vehicleDialog = null;
        }
    }

    /**
     * vehicle_id is null when adding, which tells the add screen to start empty.
     */
    public void openAddVehicle(boolean isAddVehicle, String vehicleId) {
        Intent intent = new Intent(this, AddVehicleDetailActivity.class);
        intent.putExtra("is_add_vehicle", isAddVehicle);
        intent.putExtra("vehicle_id", vehicleId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The intent is limited to a single package. If that app isn't installed, a message is shown
     * instead of letting startActivity throw.
     */
    protected void sendEmailToAdmin(String emailId) {
        String uriText = "mailto:" + emailId + "?subject=Request to Admin&body=Hello sir";
        Uri uri = Uri.parse(uriText);
        Intent emailIntent = new Intent(Intent.ACTION_VIEW, uri);
        emailIntent.setPackage("com.google.android.gm");
        if (emailIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(emailIntent);
        } else {
            AppUtils.showMessage(getResources().getString(R.string.msg_google_mail_app_not_installed), this);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SessionManager session = SessionManager.getInstance(newBase);
        super.attachBaseContext(LocaleWrapper.wrap(newBase, session.getLanguage()));
    }

    @Override
    public void onResult(String result, int requestCode) {
        if (!TextUtils.isEmpty(result)) {
            switch (requestCode) {
                case 9:
                    try {
                        AppLogger.log("LOG_OUT", result);
                        JSONObject jsonObject = new JSONObject(result);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showToast(jsonObject.getString("message"), this);
                            sessionManager.setToken(null);
                            openMainActivity();
                        } else {
                            AppUtils.dismissProgressDialog();
                            String errorCode = jsonObject.getString("error_code");
                            AppUtils.showError(errorCode, this);
                        }
                    } catch (JSONException e) {
                        AppLogger.log("MainDrawerActivity", e);
                        AppUtils.dismissProgressDialog();
                    }
                    break;

            }
        }
    }
}
