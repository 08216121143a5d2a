/*
 * Shows the admin contact email and phone stored in the session, plus a thank-you line that
 * carries the app name, without any network request. Like the other screens, it reacts to
 * connectivity, GPS and admin-approval callbacks by toggling dialogs, rebuilding the drawer or
 * resetting the session.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.view.View;

import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.liber.provider.R;

public class ContactUsActivity extends BaseActivity {
    private MyFontEdittextView adminEmailInput, adminPhoneInput;
    private MyFontTextView thankYouText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        initToolbar();
        showToolbarTitle(getResources().getString(R.string.text_contact_us));
        adminEmailInput = (MyFontEdittextView) findViewById(R.id.etAdminEmail);
        thankYouText = (MyFontTextView) findViewById(R.id.tvThankYouFor);
        adminPhoneInput = (MyFontEdittextView) findViewById(R.id.etAdminPhoneNo);
        // Formats the app name into the placeholder of the thank-you string.
        thankYouText.setText(getString(R.string.text_thank_you_for_choosing, getString(R.string.app_name)));
        showAdminContact();
    }


    /**
     * Registers for the callbacks on every resume, as the other activities do.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    /**
     * Reads only from sessionManager, so the inputs show whatever values were last stored there.
     */
    private void showAdminContact() {
        adminEmailInput.setText(sessionManager.getContactUsEmail());
        adminPhoneInput.setText(sessionManager.getAdminPhone());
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
        if (isGpsOn) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    /**
     * Returns false unconditionally, because nothing on this screen is submitted.
     */
    @Override
    protected boolean isValid() {
        return false;
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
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
    public void onClick(View v) {

    }
}
