/*
 * Shows the signed-in driver's stored profile and lets them edit and upload it. onCreate fills the
 * fields from sessionManager and requests the country list, which sets the phone length limits.
 * The first tap on the toolbar icon enables editing; later taps validate and then submit. A
 * changed phone number, when phone verification is on, first goes through SMS permission, a
 * verification request and a code dialog; manual-login accounts then confirm their current
 * password before the multipart upload. A new picture comes from the camera or gallery, is cropped
 * square, and its file path is sent with the update, while network, permission and activity
 * results all return through request codes.
 */
package com.jalnoria.eber.driver;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.components.EnableDialog;
import com.jalnoria.eber.driver.components.ImageSourceDialog;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.MyFontTextViewMedium;
import com.jalnoria.eber.driver.components.VerifyDetailDialog;
import com.jalnoria.eber.driver.components.VerifyPasswordDialog;
import com.jalnoria.eber.driver.interfaces.MessageListener;
import com.jalnoria.eber.driver.models.Country;
import com.jalnoria.eber.driver.net.ApiRequest;
import com.jalnoria.eber.driver.net.MultipartUploader;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.HistoryHelper;
import com.liber.provider.R;
import com.soundcloud.android.crop.Crop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity implements MessageListener {

    private MyFontEdittextView emailInput;
    private MyFontEdittextView bioInput;
    private MyFontEdittextView firstNameInput;
    private MyFontEdittextView lastNameInput;
    private MyFontEdittextView addressInput;
    private MyFontEdittextView zipCodeInput;
    private MyFontEdittextView phoneInput;
    private MyFontTextViewMedium countryCodeView;
    private MyFontTextView nameView;
    private ImageView profileImage;
    private LinearLayout newPasswordLayout;
    private LinearLayout confirmPasswordLayout;
    private MyFontEdittextView newPasswordInput;
    private MyFontEdittextView confirmPasswordInput;
    private ImageSourceDialog photoDialog;
    /**
     * Target Uri for a camera capture, or the picked gallery image; saved in onSaveInstanceState,
     * and a non-null value on restore puts the screen back into edit mode.
     */
    private Uri picUri;
    private HistoryHelper imageFileHelper;
    private EnableDialog permissionDialog;
    private ArrayList<Country> countries;
    /**
     * False until the first toolbar tap; the toolbar listener checks it to choose between entering
     * edit mode and submitting.
     */
    private boolean editMode;
    private VerifyPasswordDialog passwordDialog;
    /**
     * Filled by the password dialog and sent as old_password only when the login type is "manual".
     */
    private String currentPassword;
    /**
     * Both limits come from the country whose phone code matches the saved one; they stay 0 until
     * such a match, so until then isValid rejects every non-empty number as too long.
     */
    private int maxPhoneLength;
    private int minPhoneLength;
    private VerifyDetailDialog otpDialog;
    /**
     * Code returned by the verification request; the OTP dialog compares the typed code against
     * it.
     */
    private String otpCode;
    /**
     * Country code joined with the number once a code check succeeds, e.g. "+91" and "9876543210"
     * give "+919876543210"; the toolbar compares against it so a number verified once skips the
     * SMS step.
     */
    private String verifiedPhone;
    private String encodedImage = "";
    private String imagePath = null;
    /**
     * File path of the last cropped picture, sent as the pictureData form field; it stays "" when
     * no new picture was chosen.
     */
    private String pictureData = "";

    /**
     * Copies the session's stored values into the fields and shows the full name as first name, a
     * space, then last name; Glide loads the stored picture at 200x200 and falls back to the
     * ellipse drawable.
     */
    private void populateFields() {
        firstNameInput.setText(sessionManager.getFirstName());
        lastNameInput.setText(sessionManager.getLastName());
        addressInput.setText(sessionManager.getAddress());
        bioInput.setText(sessionManager.getBio());
        emailInput.setText(sessionManager.getEmail());
        phoneInput.setText(sessionManager.getContact());
        bioInput.setText(sessionManager.getBio());
        nameView.setText(sessionManager.getFirstName() + " " + sessionManager.getLastName());
        countryCodeView.setText(sessionManager.getCountryPhoneCode());
        zipCodeInput.setText(sessionManager.getZipCode());

        Glide.with(this)
                .load(sessionManager.getProfilePic())
                .placeholder(R.drawable.ellipse)
                .override(200, 200)
                .error(R.drawable.ellipse)
                .into(profileImage);
    }

    /**
     * Called from onCreate when a social id is stored, since those accounts are not asked for a
     * current password.
     */
    private void hidePasswordFields() {
        newPasswordLayout.setVisibility(View.GONE);
        confirmPasswordLayout.setVisibility(View.GONE);
    }

    /**
     * On Nougat and above picUri is already a FileProvider content Uri and goes straight to
     * cropping; below that it is a file Uri, so its path is turned back into a Uri through
     * imageFileHelper first.
     */
    private void cropCapturedImage() {
        if (AppUtils.isNougatOrAbove()) {
            startCrop(picUri);
        } else {
            imagePath = picUri.getPath();
            picUri = imageFileHelper.getUriFromPath(imagePath);
            startCrop(picUri);
        }
    }

    /**
     * Builds the form fields for the update and sends them with request code 11, so the reply
     * reaches handleUpdateResponse through onResult, which also removes the progress dialog shown
     * here.
     */
    private void submitProfile() {
        HashMap<String, String> data = new HashMap<>();
        try {
            hideKeyboard();
            if (TextUtils
                    .equals("manual",
                            sessionManager
                                    .getLoginBy())) {
                // currentPassword was set by the password dialog just before this call on the
                // manual path; other login types send an empty old_password.
                data.put("old_password", currentPassword);
            } else {
                data.put("old_password", "");
            }
            data.put("first_name", firstNameInput.getText().toString());
            data.put("last_name", lastNameInput.getText().toString());
            data.put("new_password", newPasswordInput.getText().toString());
            data.put("phone", phoneInput.getText().toString());
            data.put("bio", bioInput.getText().toString());
            data.put("provider_id", sessionManager.getProviderId());
            data.put("address", addressInput.getText().toString());
            data.put("zipcode", zipCodeInput.getText().toString());
            data.put("country_phone_code", countryCodeView.getText().toString());
            data.put("pictureData", pictureData);
            data.put("token", sessionManager.getSessionToken());
            // The activity is passed as the result listener, and code 11 is the case onResult uses
            // to route the reply.
            new MultipartUploader(this, "https://provider-api.example/providerupdatedetail", data,
                    11, this, null);
            AppUtils.showCustomProgressDialog(this, getResources().getString(R.string.msg_waiting_for_update_profile), false, null);
        } catch (Exception e) {
            AppLogger.handleException("ProfileActivity", e);
        }

    }

    /**
     * Request code 4 brings the chosen image back into handlePickResult.
     */
    private void pickImageFromGallery() {
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(gallery, 4);
    }

    /**
     * Nougat and above need a content Uri from FileProvider, using the package name as the
     * authority, for the camera app to write to; older versions take a plain file Uri. picUri is
     * kept so result code 5 can crop the captured file.
     */
    private void captureImageFromCamera() {
        if (AppUtils.isNougatOrAbove()) {
            picUri = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName(), imageFileHelper.getImageFile());
        } else {
            picUri = Uri.fromFile(imageFileHelper.getImageFile().getAbsoluteFile());
        }
        AppLogger.log("URI", picUri.toString());
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        startActivityForResult(cameraIntent, 5);
    }

    /**
     * Shown only when no permission dialog is already open; agreeing asks again for camera and
     * storage under code 3, whose answer comes back to handleCameraPermissionResult.
     */
    private void showCameraPermissionDialog() {
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            String message = getResources().getString(R.string.msg_reason_for_camera_permission);
            permissionDialog = new EnableDialog(this, message, getString(R.string.text_i_am_sure),
                    getString(R.string.text_re_try)) {
                @Override
                public void onEnable() {
                    ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                    dismissPermissionDialog();
                }

                @Override
                public void onDisable() {
                    dismissPermissionDialog();
                }
            };
            permissionDialog.show();
        }
    }

    /**
     * Nulls the field after dismissing, so the show methods' null-or-hidden check lets the next
     * dialog be created.
     */
    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * Manual-login accounts must type their current password first; an empty entry keeps the
     * dialog open with a toast, and other login types submit at once.
     */
    private void verifyPasswordThenSubmit() {
        if (TextUtils
                .equals("manual", sessionManager.getLoginBy())) {
            String message = getResources().getString(R.string.text_verify_account);
            passwordDialog = new VerifyPasswordDialog(this, message,
                    getResources().getString(R.string.text_yes),
                    getResources().getString(R.string.text_no),
                    getResources().getString(R.string.text_pass_current_hint), false) {

                @Override
                public void onDisablePassword() {
                    dismiss();
                }

                @Override
                public void onEnablePassword(EditText pass) {
                    currentPassword = pass.getText().toString();
                    if (!currentPassword.isEmpty()) {
                        passwordDialog.dismiss();
                        submitProfile();
                    } else {
                        AppUtils.showToast(getString(R.string.msg_enter_password), ProfileActivity.this);
                    }
                }

                @Override
                public void onForgotPassword() {
                    dismiss();
                }
            };
            passwordDialog.show();
        } else {
            submitProfile();
        }
    }

    /**
     * Posts the phone, the country code and type 0 under request code 34; the reply goes to
     * handleVerificationResponse, which removes the progress dialog.
     */
    private void sendVerificationSms() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("phone", phoneInput.getText());
            jsonObject.accumulate("country_phone_code", countryCodeView.getText().toString());
            jsonObject.accumulate("type", 0);
            new ApiRequest(this, "https://provider-api.example/verification", jsonObject,
                    34, this, "POST");
            AppUtils.showCustomProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        } catch (JSONException e) {
            AppLogger.handleException("RegisterActivity", e);
        }
    }

    /**
     * A matching code closes the dialog, moves on to password confirmation and records
     * verifiedPhone; a wrong code clears verifiedPhone, so the next save starts SMS verification
     * again.
     */
    private void showOtpVerifyDialog() {
        if (otpDialog == null || !otpDialog.isShowing()) {
            otpDialog = new VerifyDetailDialog(this, false, true) {
                @Override
                public void onCancel() {
                    dismiss();
                    hideKeyboard();
                }

                @Override
                public void onVerify(EditText mobile, EditText otp) {
                    if (otpCode.equals(otp.getText().toString())) {
                        dismiss();
                        verifyPasswordThenSubmit();
                        verifiedPhone = countryCodeView.getText().toString()
                                + phoneInput.getText().toString();
                    } else {
                        AppUtils.showToast(getResources().getString(R.string.msg_otp_wrong),
                                ProfileActivity.this);
                        verifiedPhone = "";
                    }
                }
            };
            otpDialog.show();
        }
    }

    /**
     * The country list comes back under code 37, where onResult removes this progress dialog and
     * applies the phone length limits.
     */
    private void fetchCountries() {
        AppUtils.showCustomProgressDialog(this, "", false, null);
        new ApiRequest(this, "https://provider-api.example/country_list", null,
                37, this, "GET");
    }

    /**
     * Same guard as the camera dialog, but declining calls finishAffinity and closes this task's
     * activities, not just the dialog.
     */
    private void showSmsPermissionDialog() {
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            String message = getResources().getString(R.string.msg_reason_for_permission_sms);
            permissionDialog = new EnableDialog(this, message, getString(R.string.text_i_am_sure),
                    getString(R.string.text_re_try)) {
                @Override
                public void onEnable() {
                    ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{Manifest.permission.RECEIVE_SMS,
                            Manifest.permission.READ_SMS}, 6);
                    dismissPermissionDialog();
                }

                @Override
                public void onDisable() {
                    dismissPermissionDialog();
                    finishAffinity();
                }
            };
            permissionDialog.show();
        }
    }

    /**
     * One of the two SMS permissions is enough to send the code; otherwise both are requested
     * under code 6, and handleSmsPermissionResult calls this method again once they are granted.
     */
    private void checkSmsPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            sendVerificationSms();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.RECEIVE_SMS,
                            Manifest.permission.READ_SMS
                    }, 6);
        }
    }

    /**
     * On success the cropped image is shown and its real path becomes pictureData for the upload;
     * a cancelled crop leaves the previous picture and pictureData as they were.
     */
    private void handleCropResult(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            AppLogger.log("RegisterActivity", "Handle crop");
            showImage(Crop.getOutput(result));
            pictureData = imageFileHelper.getRealPathFromUri(Crop.getOutput(result));
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Crops to a square and writes the output to imageFileHelper's image file; the result returns
     * under Crop.REQUEST_CROP.
     */
    private void startCrop(Uri source) {
        Crop.of(source, Uri.fromFile(imageFileHelper.getImageFile()))
                .asSquare()
                .start(this);
    }

    /**
     * Indexes follow the order of the request, CAMERA at 0 and READ_EXTERNAL_STORAGE at 1; e.g.
     * [GRANTED, DENIED] reaches the third branch. When no rationale should be shown, the settings
     * prompt uses code 3, and returning from settings reopens the chooser.
     */
    private void handleCameraPermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            openImageChooser();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                showCameraPermissionDialog();
            } else {
                dismissPermissionDialog();
                showSettingsPrompt(3);
            }
        } else if (grantResults[1] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showCameraPermissionDialog();
            } else {
                dismissPermissionDialog();
                showSettingsPrompt(3);
            }
        }
    }

    /**
     * Shows the image with Glide and also decodes it into a Bitmap that AppUtils.bitmapToString
     * turns into encodedImage; if decoding throws IOException it is logged and the displayed image
     * stays.
     */
    private void showImage(Uri source) {
        AppLogger.log("SET_IMAGE", "" + source);
        Glide.with(this)
                .load(source)
                .error(R.drawable.ellipse)
                .into(profileImage);
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), source);
            encodedImage = null;
            encodedImage = AppUtils.bitmapToString(bitmap);
            AppLogger.log("RegisterActivity", encodedImage);
        } catch (IOException e) {
            AppLogger.handleException("RegisterActivity", e);
        }
    }

    /**
     * The progress dialog is removed in both cases, and only a reply that parses as success leaves
     * the screen through onBackPressed.
     */
    private void handleUpdateResponse(String response, int requestCode) {
        boolean isSuccess = responseParser.parseProviderProfile(response, requestCode);
        if (isSuccess) {
            AppUtils.removeCustomProgressDialog();
            onBackPressed();
        } else {
            AppUtils.removeCustomProgressDialog();
        }
    }

    /**
     * The rationale dialog appears only when both SMS permissions call for one; otherwise the
     * settings prompt uses code 6, and coming back re-runs checkSmsPermission.
     */
    private void handleSmsPermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkSmsPermission();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECEIVE_SMS)
                    && ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_SMS)) {
                showSmsPermissionDialog();
            } else {
                showSettingsPrompt(6);
            }
        }
    }

    /**
     * The settings button starts the app settings screen for a result with the given code, so
     * returning lands in onActivityResult case 3 or 6; the exit button closes this task's
     * activities.
     */
    private void showSettingsPrompt(final int requestCode) {
        if (permissionDialog == null
                || !permissionDialog.isShowing()) {
            String message = getResources().getString(R.string.msg_permission_notification);
            permissionDialog = new EnableDialog(this, message,
                    getResources().getString(R.string.text_exit_caps),
                    getResources().getString(R.string.text_settings)) {
                @Override
                public void onEnable() {
                    dismissPermissionDialog();
                    startActivityForResult(getAppSettingsIntent(), requestCode);
                }

                @Override
                public void onDisable() {
                    dismissPermissionDialog();
                    finishAffinity();
                }
            };
            permissionDialog.show();
        }
    }

    /**
     * Null data, as when the picker returns nothing, is ignored; the picked Uri is turned into a
     * file path and back into a Uri before cropping.
     */
    private void handlePickResult(Intent data) {
        if (data != null) {
            picUri = data.getData();
            imagePath = imageFileHelper.getRealPathFromUri(picUri);
            picUri = imageFileHelper.getUriFromPath(imagePath);
            startCrop(picUri);
        }
    }

    /**
     * Registers this activity as the picture's click listener, so once editing starts, tapping the
     * picture reaches onClick and opens the image chooser.
     */
    private void setFieldsEnabled(boolean flag) {
        newPasswordInput.setEnabled(flag);
        confirmPasswordInput.setEnabled(flag);
        firstNameInput.setEnabled(flag);
        lastNameInput.setEnabled(flag);
        bioInput.setEnabled(flag);
        addressInput.setEnabled(flag);
        phoneInput.setEnabled(flag);
        countryCodeView.setEnabled(flag);
        zipCodeInput.setEnabled(flag);
        profileImage.setOnClickListener(this);
    }

    /**
     * On success the returned otpForSMS is stored and the code dialog opens; otherwise error_code
     * is shown as a toast. A reply that does not parse still removes the progress dialog.
     */
    private void handleVerificationResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                AppUtils.removeCustomProgressDialog();
                otpCode = jsonObject.getString("otpForSMS");
                showOtpVerifyDialog();
            } else {
                AppUtils.removeCustomProgressDialog();
                AppUtils.showErrorToast(jsonObject.getString("error_code"),
                        this);
            }
        } catch (JSONException e) {
            AppLogger.handleException("RegisterActivity", e);
            AppUtils.removeCustomProgressDialog();
        }
    }


    /**
     * getCurrentFocus supplies the window token, so nothing is done when no view has focus.
     */
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    /**
     * Empty replies are ignored; others are routed by code: 11 profile update, 37 country list, 34
     * SMS verification.
     */
    @Override
    public void onResult(String response, int requestCode) {
        if (!TextUtils.isEmpty(response)) {
            switch (requestCode) {
                case 11:
                    AppLogger.log("UP_DATE_PROFILE", response);
                    handleUpdateResponse(response, requestCode);
                    break;

                case 37:
                    AppLogger.log("COUNTRIES", response);
                    AppUtils.removeCustomProgressDialog();
                    boolean isSuccess = responseParser.parseCountries(response,
                            countries);
                    if (isSuccess) {
                        // Limit the phone field to the lengths of the saved country code
                        for (Country country : countries) {
                            // The first country whose phone code matches the saved one sets the
                            // limits; e.g. a maximum of 10 installs LengthFilter(10), so typing
                            // stops at 10 digits, and this replaces any filters already on the
                            // field. The minimum is checked only in isValid.
                            if (TextUtils.equals(country.getCountryPhoneCode(),
                                    sessionManager.getCountryPhoneCode())) {
                                maxPhoneLength = country.getMaxPhoneLength();
                                minPhoneLength = country.getMinPhoneLength();
                                InputFilter[] filterArray = new InputFilter[1];
                                filterArray[0] = new InputFilter.LengthFilter(
                                        maxPhoneLength);
                                phoneInput.setFilters(filterArray);
                                break;
                            }
                        }
                    }
                    break;

                case 34:
                    handleVerificationResponse(response);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnect) {
        if (isConnect) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onProvidersChanged(boolean isAllEnabled) {
        if (isAllEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onMessage(String messageText) {
        if (otpDialog != null && otpDialog.isShowing()) {
            otpDialog.setSmsText(OtpReader.extractOtp(messageText));
        }
    }

    @Override
    protected boolean isValid() {
        String errorMessage = null;
        if (TextUtils.isEmpty(firstNameInput.getText().toString())) {
            errorMessage = getString(R.string.msg_enter_name);
            firstNameInput.requestFocus();
        } else if (TextUtils.isEmpty(lastNameInput.getText().toString())) {
            errorMessage = getString(R.string.msg_enter_lname);
            lastNameInput.requestFocus();
        } else if (!TextUtils.isEmpty(newPasswordInput.getText().toString())) {
            newPasswordInput.requestFocus();
            if (newPasswordInput.getText().toString().length() < 6) {
                errorMessage = getString(R.string.msg_enter_valid_password);
                newPasswordInput.requestFocus();
            } else if (!newPasswordInput
                    .getText()
                    .toString()
                    .equals(
                            confirmPasswordInput.getText().toString())) {
                errorMessage = getString(R.string.msg_incorrect_confirm_password);
                confirmPasswordInput.requestFocus();
            }
        }


        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            errorMessage = getString(R.string.msg_enter_number);
            phoneInput.requestFocus();
        } else if (phoneInput.getText().toString().length() > maxPhoneLength
                || phoneInput.getText().toString().length() < minPhoneLength) {
            errorMessage = getString(R.string.msg_enter_valid_number);
            phoneInput.requestFocus();
        }

        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                if (resultCode == RESULT_OK) {
                    cropCapturedImage();
                }
                break;

            case 4:
                handlePickResult(data);
                break;

            case Crop.REQUEST_CROP:
                handleCropResult(resultCode, data);
                break;

            case 3:
                openImageChooser();
                break;

            case 6:
                checkSmsPermission();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivProfileImage:
                openImageChooser();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initToolbar();
        showToolbarTitle(getResources().getString(R.string.text_profile));
        setToolbarIcon(ResourcesCompat.getDrawable(
                getResources(), R.drawable.edit, null), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    if (isValid()) {
                        // With verification on, a number and country code equal to the stored
                        // ones, or equal to the last verified number, skip the SMS step; any other
                        // number goes through SMS permission and verification.
                        if (sessionManager.isPhoneVerificationOn()) {
                            if (TextUtils.equals(phoneInput.getText().toString(),
                                    sessionManager.getContact())
                                    && TextUtils.equals(countryCodeView.getText()
                                    .toString(), sessionManager.getCountryPhoneCode())) {
                                verifyPasswordThenSubmit();
                            } else if (TextUtils.equals(verifiedPhone, countryCodeView
                                    .getText().toString() + phoneInput.getText().toString())) {
                                verifyPasswordThenSubmit();
                            } else {
                                checkSmsPermission();
                            }
                        } else {
                            verifyPasswordThenSubmit();
                        }
                    }
                } else {
                    setFieldsEnabled(true);
                    editMode = true;
                    // Passing this gives back the same anonymous listener, so only the icon
                    // changes, and the next tap takes the editMode branch.
                    setToolbarIcon(ResourcesCompat.getDrawable(
                            getResources(), R.drawable.check, null), this);
                }
            }
        });
        imageFileHelper = new HistoryHelper(this);
        editMode = false;
        emailInput = (MyFontEdittextView) findViewById(R.id.etProfileEmail);
        firstNameInput = (MyFontEdittextView) findViewById(R.id.etProfileFirstName);
        lastNameInput = (MyFontEdittextView) findViewById(R.id.etProfileLastName);
        addressInput = (MyFontEdittextView) findViewById(R.id.etProfileAddress);
        zipCodeInput = (MyFontEdittextView) findViewById(R.id.etProfileZipCode);
        phoneInput = (MyFontEdittextView) findViewById(R.id.etProfileContactNumber);
        bioInput = (MyFontEdittextView) findViewById(R.id.etProfileBio);
        newPasswordInput = (MyFontEdittextView) findViewById(R.id.etNewPassword);
        confirmPasswordInput = (MyFontEdittextView) findViewById(R.id.etConfirmPassword);
        countryCodeView = (MyFontTextViewMedium) findViewById(R.id.tvProfileCountryCode);
        countryCodeView.setOnClickListener(this);
        nameView = (MyFontTextView) findViewById(R.id.tvProfileFirstName);
        profileImage = (ImageView) findViewById(R.id.ivProfileImage);
        newPasswordLayout = (LinearLayout) findViewById(R.id.llNewPassword);
        confirmPasswordLayout = (LinearLayout) findViewById(R.id.llConfirmPassword);
        countries = new ArrayList<>();
        populateFields();
        fetchCountries();
        if (!TextUtils.isEmpty(sessionManager.getSocialId())) {
            hidePasswordFields();
        }
    }

    /**
     * Only the first result array is checked for length; an interrupted request can deliver an
     * empty array, which is then ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 3:
                    handleCameraPermissionResult(grantResults);
                    break;

                case 6:
                    handleSmsPermissionResult(grantResults);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        picUri = savedInstanceState.getParcelable("picUri");
        if (picUri != null) {
            setFieldsEnabled(true);
            editMode = true;
            // Only the icon changes: the click listener set in onCreate submits in edit mode.
            ((ImageView) findViewById(R.id.ivToolbarIcon)).setImageDrawable(ResourcesCompat.getDrawable(
                    getResources(), R.drawable.check, null));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        OtpReader.bind(this, sessionManager.getSmsSenderNumber());
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("picUri", picUri);
        super.onSaveInstanceState(outState);
    }

    /**
     * Either camera or storage permission is enough to open the source dialog; the camera choice
     * checks its own permission again. With neither granted, both are requested under code 3, and
     * handleCameraPermissionResult reopens this chooser once both are granted.
     */
    protected void openImageChooser() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            photoDialog = new ImageSourceDialog(this) {
                @Override
                public void onCameraClick() {
                    photoDialog.dismiss();
                    // The dialog also opens with storage alone; the camera needs its own grant.
                    if (ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        captureImageFromCamera();
                    } else {
                        ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{
                                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                    }
                }

                @Override
                public void onGalleryClick() {
                    photoDialog.dismiss();
                    pickImageFromGallery();
                }
            };
            photoDialog.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    },
                    3);
        }
    }
}
