/*
 * Settings screen that shows four flags held by sessionManager (push notification sound, request
 * sound, pick-up sound and heat map) in switches and writes each switch change straight back. It
 * also shows the app version and the display name of the current language. Tapping the language
 * label opens a dialog. Choosing a different language there stores the new code, closes the task's
 * activities and starts over from the splash screen.
 */
package com.jalnoria.eber.driver;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.jalnoria.eber.driver.components.LanguageDialog;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.liber.provider.R;

public class SettingActivity extends BaseActivity implements CompoundButton
        .OnCheckedChangeListener{
    private MyFontTextView versionText;
    private MyFontTextView languageText;
    private LanguageDialog languageDialog;
    SwitchCompat requestSoundSwitch;
    SwitchCompat pickUpSoundSwitch;
    SwitchCompat pushSoundSwitch;
    SwitchCompat heatMapSwitch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initToolbar();
        showToolbarTitle(getResources().getString(R.string.text_settings));
        versionText = findViewById(R.id.tvVersion);
        requestSoundSwitch = findViewById(R.id.switchRequestSound);
        pickUpSoundSwitch = findViewById(R.id.switchPickUpSound);
        pushSoundSwitch = findViewById(R.id.switchPushNotificationSound);
        languageText = findViewById(R.id.tvLanguage);
        heatMapSwitch = findViewById(R.id.switchHeatMap);

        // The listeners are attached before the stored values are set below, so any setChecked
        // that changes a switch's state also runs onCheckedChanged, which writes the same value
        // back.
        pushSoundSwitch.setOnCheckedChangeListener(this);
        requestSoundSwitch.setOnCheckedChangeListener(this);
        pickUpSoundSwitch.setOnCheckedChangeListener(this);
        heatMapSwitch.setOnCheckedChangeListener(this);
        languageText.setOnClickListener(this);
        pushSoundSwitch.setChecked(sessionManager.isPushNotificationSoundOn());
        requestSoundSwitch.setChecked(sessionManager.isRequestSoundOn());
        pickUpSoundSwitch.setChecked(sessionManager.isPickUpSoundOn());
        heatMapSwitch.setChecked(sessionManager.isHeatMapEnabled());
        versionText.setText(getAppVersion());
        showCurrentLanguage();


    }

    /**
     * Finds the label for the stored language code by index: language_code and language_name are
     * read as parallel arrays, so entry i of one names entry i of the other.
     */
    private void showCurrentLanguage() {
        TypedArray languageCode = getResources().obtainTypedArray(R.array.language_code);
        TypedArray languageEnglishName = getResources().obtainTypedArray(R.array.language_name);
        int languageCount = languageCode.length();
        for (int i = 0; i < languageCount; i++) {

            // The first match wins; with no match the label keeps whatever text the layout gave
            // it.
            if (TextUtils.equals(sessionManager.getLanguageCode(), languageCode.getString(i))) {
                languageText.setText(languageEnglishName.getString(i));
                break;
            }
        }
        // Both TypedArrays are recycled after the loop, including when it ends early through
        // break.
        languageCode.recycle();
        languageEnglishName.recycle();

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch maps to one stored flag, and isChecked is saved as it is; a change from any
        // other view is ignored.
        switch (buttonView.getId()){
            case R.id.switchPushNotificationSound:
                if(isChecked){
                    sessionManager.setPushNotificationSoundOn(true);
                }else{
                    sessionManager.setPushNotificationSoundOn(false);
                }
                break;
            case R.id.switchRequestSound:
                if(isChecked){
                    sessionManager.setRequestSoundOn(true);
                }else{
                    sessionManager.setRequestSoundOn(false);
                }
                break;
            case R.id.switchPickUpSound:
                if(isChecked){
                    sessionManager.setPickUpSoundOn(true);
                }else{
                    sessionManager.setPickUpSoundOn(false);
                }
                break;
            case R.id.switchHeatMap:
                if(isChecked){
                    sessionManager.setHeatMapEnabled(true);
                }else{
                    sessionManager.setHeatMapEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    private void showLanguageDialog() {

        // A new dialog is built only when none exists or the last one is no longer showing, so
        // repeated taps do not stack dialogs.
        if (languageDialog == null || !languageDialog.isShowing()) {

            languageDialog = new LanguageDialog(this) {

                @Override
                public void onLanguageSelected(String language, String languageCode) {
                    // The label is updated even when the same language is picked again.
                    languageText.setText(language);
                    // Only a different code triggers the restart: finishAffinity closes this
                    // task's activities and openSplash starts over, so no screen opened under the
                    // old language stays open.
                    if (!TextUtils.equals(sessionManager.getLanguageCode(), languageCode)) {
                        sessionManager.putLanguageCode(languageCode);
                        finishAffinity();
                        openSplash();
                    }
                    // The dialog is dismissed on both paths.
                    dismiss();
                }
            };
            languageDialog.show();
        }
    }


    @Override
    public void onResult(String response, int requestCode) {

    }


    @Override
    public void onConnectivityChanged(boolean isOnline) {
        if (isOnline) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onProvidersChanged(boolean isGpsOn) {
        // Unlike the vehicle screen, which ignores this callback, this screen shows a GPS dialog
        // while location is off and removes it once location is back on.
        if (isGpsOn) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both listeners are registered again on each resume.
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    @Override
    protected boolean isValid() {
        return false;
    }



    @Override
    public void onNavigationClick() {
        onBackPressed();
    }   @Override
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
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {

        // The language label is the only view whose click is handled here; its listener is set in
        // onCreate.
        switch (view.getId()){
            case R.id.tvLanguage:
                showLanguageDialog();
                break;
            default:
                break;
        }
    }
}
