/*
 * Lets the driver view and edit the bank account detail kept on the server. onCreate wires the
 * fields and at once requests the stored detail, and that response fills both the inputs and
 * bankDetailModel. The check icon runs isValid and then a password dialog, and only a non-empty
 * password triggers submitBankDetail. That method adds or updates depending on whether
 * bankDetailModel has an id. Every request answers through onResult, which dispatches by request
 * code, and each handler hides the progress dialog shown when the request was made.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.VerifyPasswordDialog;
import com.jalnoria.eber.driver.models.BankDetailModel;
import com.jalnoria.eber.driver.net.ApiRequest;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.liber.provider.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BankDetailActivity extends BaseActivity {

    /**
     * These inputs and the two below make seven fields; isValid requires all of them to be
     * non-empty, and submitBankDetail sends each one as plain text.
     */
    private MyFontEdittextView accountNumberInput, accountHolderNameInput,
            bankUniqueCode, bankSwiftCode, beneficiaryAddress;
    private MyFontEdittextView bankNameInput;
    private MyFontEdittextView bankBranchInput;
    /**
     * Created empty in onCreate, so a submit made before or without a successful fetch takes the
     * add path.
     */
    private BankDetailModel bankDetailModel;
    /**
     * Referenced from inside its own anonymous subclass, where onEnablePassword dismisses it.
     */
    private VerifyPasswordDialog verifyDialog;
    /**
     * Stays null until the password dialog sets it just before submitBankDetail runs, and it is
     * then sent in the request body.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_detail);
        initToolbar();
        showToolbarTitle(getResources().getString(R.string.text_bank_detail));
        // The toolbar check icon is the only path to a submit, and validation must pass before the
        // password dialog appears.
        setToolbarIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.check, null), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValid()) {
                    showVerifyPasswordDialog();
                }
            }
        });
        accountNumberInput = (MyFontEdittextView) findViewById(R.id.etAccountNumber);
        accountHolderNameInput = (MyFontEdittextView) findViewById(R.id.etAccountHolderName);
        bankNameInput = (MyFontEdittextView) findViewById(R.id.etBankName);
        bankBranchInput = (MyFontEdittextView) findViewById(R.id.etBankBranch);
        bankUniqueCode = (MyFontEdittextView) findViewById(R.id.etBankUniqueCode);
        bankSwiftCode = (MyFontEdittextView) findViewById(R.id.etBankSwiftCode);
        beneficiaryAddress = (MyFontEdittextView) findViewById(R.id.etBankBeneficiaryAddress);
        // The model must exist before fetchBankDetail runs, because that request's response is
        // parsed into it.
        bankDetailModel = new BankDetailModel();
        fetchBankDetail();
    }

    /**
     * Builds the request body from the current field text, the session identifiers and the
     * verified password. accumulate on a fresh key stores a single value, the same as put.
     */
    private void submitBankDetail() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("bank_account_holder_name",
                    accountHolderNameInput.getText().toString());
            jsonObject.accumulate("bank_account_number",
                    accountNumberInput.getText().toString());
            jsonObject.accumulate("bank_name", bankNameInput.getText().toString());
            jsonObject.accumulate("bank_branch",
                    bankBranchInput.getText().toString());
            jsonObject.accumulate("bank_unique_code", bankUniqueCode.getText().toString());
            jsonObject.accumulate("bank_swift_code", bankSwiftCode.getText().toString());
            jsonObject.accumulate("bank_beneficiary_address", beneficiaryAddress.getText().toString());
            jsonObject.accumulate("bank_holder_id", sessionManager.getProviderId());
            // Sent with the same holder id and holder type that fetchBankDetail uses.
            jsonObject.accumulate("bank_holder_type", 11);
            jsonObject.accumulate("password", password);
            jsonObject.accumulate("token", sessionManager.getSessionToken());
            jsonObject.accumulate("provider_id", sessionManager.getProviderId());

            // No stored id yet means the bank detail is added, otherwise it is updated
            if (TextUtils.isEmpty(bankDetailModel.getId())) {
                // Request codes 40, 41 and 42 must match the cases in onResult, which
                // routes each response by its code.
                new ApiRequest(this, "https://backend.example/add_bank_detail", jsonObject,
                        40, this, "POST");
            } else {
                // The token and provider_id keys were already set above; put keeps each a single
                // value in the update request.
                jsonObject.accumulate("_id", bankDetailModel.getId());
                jsonObject.put("token",
                        sessionManager.getSessionToken());
                jsonObject.put("provider_id",
                        sessionManager.getProviderId());
                new ApiRequest(this, "https://backend.example/update_bank_detail", jsonObject,
                        41, this, "POST");
            }
            // The dialog is shown only after the request is created, and the response handlers
            // hide it. A JSONException while building the body skips both the request and the
            // dialog.
            AppUtils.showCustomProgressDialog(this, "", false, null);
        } catch (JSONException e) {
            AppLogger.handleException("BankDetailActivity", e);
        }
    }


    /**
     * Asks for the stored bank detail by holder id and holder type. The response comes back
     * through onResult with code 42.
     */
    private void fetchBankDetail() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("bank_holder_id", sessionManager.getProviderId());
            jsonObject.accumulate("bank_holder_type", 11);
            new ApiRequest(this, "https://backend.example/get_bank_detail", jsonObject,
                    42, this, "POST");
            AppUtils.showCustomProgressDialog(this, "", false, null);
        } catch (JSONException e) {
            AppLogger.handleException("BankDetailActivity", e);
        }
    }

    /**
     * Fills the fields only when parsing succeeds. parseBankDetails also fills bankDetailModel,
     * whose id then decides between add and update on submit.
     */
    private void showBankDetail(String response) {
        if (responseParser.parseBankDetails(response, bankDetailModel)) {
            accountHolderNameInput.setText(bankDetailModel.getBankAccountHolderName());
            accountNumberInput.setText(bankDetailModel.getBankAccountNumber());
            bankNameInput.setText(bankDetailModel.getBankName());
            bankBranchInput.setText(bankDetailModel.getBankBranch());
            bankUniqueCode.setText(bankDetailModel.getBankUniqueCode());
            bankSwiftCode.setText(bankDetailModel.getBankSwiftCode());
            beneficiaryAddress.setText(bankDetailModel.getBankBeneficiaryAddress());
            AppUtils.hideCustomProgressDialog();
        } else {
            // On a failed parse the inputs keep their current text, but the dialog must still be
            // hidden so the screen stays usable.
            AppUtils.hideCustomProgressDialog();
        }
    }

    /**
     * This handler and the update handler behave identically. On success the screen closes, and on
     * failure the error code is shown. If the response has no success key, a JSONException is
     * logged and the progress dialog is hidden.
     */
    private void handleAddBankResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                AppUtils.hideCustomProgressDialog();
                AppUtils.showMessageToast(jsonObject.getString("message"), this);
                // Closes the screen through the onBackPressed override below, so the slide
                // animation runs.
                onBackPressed();
            } else {
                AppUtils.hideCustomProgressDialog();
                // The server's error code string is passed to showErrorToast, not a message text.
                AppUtils.showErrorToast(jsonObject.getString("error_code"),
                        this);
            }
        } catch (JSONException e) {
            AppLogger.handleException("BankDetailActivity", e);
            AppUtils.hideCustomProgressDialog();
        }
    }

    /**
     * Reached for request code 41 and mirrors the add handler step for step.
     */
    private void handleUpdateBankResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                AppUtils.hideCustomProgressDialog();
                AppUtils.showMessageToast(jsonObject.getString("message"), this);
                onBackPressed();
            } else {
                AppUtils.hideCustomProgressDialog();
                AppUtils.showErrorToast(jsonObject.getString("error_code"),
                        this);
            }
        } catch (JSONException e) {
            AppLogger.handleException("BankDetailActivity", e);
            AppUtils.hideCustomProgressDialog();
        }
    }


    /**
     * A new dialog is built on every tap, replacing the previous reference held in verifyDialog.
     */
    private void showVerifyPasswordDialog() {
        verifyDialog = new VerifyPasswordDialog(BankDetailActivity.this,
                getResources().getString(R.string.text_verify_account),
                getResources().getString(R.string.text_yes),
                getResources().getString(R.string.text_no),
                getResources().getString(R.string.text_pass_current_hint),
                false) {
            @Override
            public void onEnablePassword(EditText etPassword) {
                // The field is written before submitBankDetail runs, because that method reads it
                // when it builds the body.
                password = etPassword.getText().toString();
                if (!password.isEmpty()) {
                    verifyDialog.dismiss();
                    submitBankDetail();
                } else {
                    // An empty entry keeps the dialog open and sends nothing.
                    AppUtils.showToast(BankDetailActivity.this.getString(R.string.msg_enter_password), BankDetailActivity.this);
                }
            }

            // Declining and choosing forgot password both only close the dialog, so nothing is
            // submitted.
            @Override
            public void onDisablePassword() {
                dismiss();
            }

            @Override
            public void onForgotPassword() {
                dismiss();
            }
        };
        verifyDialog.show();
    }

    @Override
    public void onResult(String response, int requestCode) {
        // Only a non-empty response reaches a handler.
        if (!TextUtils.isEmpty(response)) {
            switch (requestCode) {
                case 40:
                    AppLogger.printLog("ADD_BANK_DETAIL", response);
                    handleAddBankResponse(response);
                    break;
                case 41:
                    AppLogger.printLog("UPDATE_BANK_DETAIL", response);
                    handleUpdateBankResponse(response);
                    break;
                case 42:
                    AppLogger.printLog("GET_BANK_DETAIL", response);
                    showBankDetail(response);
                    break;
                // Any other request code is ignored.
                default:
                    break;
            }
        }

    }


    /**
     * Checks the fields in on-screen order, stops at the first empty one and gives it focus, and
     * every field uses the same message. For example, with the holder name filled and the account
     * number empty, focus moves to the account number, the toast shows and false is returned.
     */
    @Override
    protected boolean isValid() {
        String msg = null;
        if (TextUtils.isEmpty(accountHolderNameInput.getText().toString())) {
            msg = getString(R.string.msg_plz_enter_remain_detail);
            accountHolderNameInput.requestFocus();
        } else if (TextUtils.isEmpty(accountNumberInput.getText().toString())) {
            msg = getString(R.string.msg_plz_enter_remain_detail);
            accountNumberInput.requestFocus();
        } else if (TextUtils.isEmpty(bankNameInput.getText().toString())) {
            msg = getString(R.string.msg_plz_enter_remain_detail);
            bankNameInput.requestFocus();
        } else if (TextUtils.isEmpty(bankBranchInput.getText().toString())) {
            msg = getString(R.string.msg_plz_enter_remain_detail);
            bankBranchInput.requestFocus();
        }  else if (TextUtils.isEmpty(bankUniqueCode.getText().toString())) {
            msg = getString(R.string.msg_plz_enter_remain_detail);
            bankUniqueCode.requestFocus();
        } else if (TextUtils.isEmpty(bankSwiftCode.getText().toString())) {
            msg = getString(R.string.msg_plz_enter_remain_detail);
            bankSwiftCode.requestFocus();
        } else if (TextUtils.isEmpty(beneficiaryAddress.getText().toString())) {
            msg = getString(R.string.msg_plz_enter_remain_detail);
            beneficiaryAddress.requestFocus();
        }
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Matches ConnectivityReceiver.ConnectivityListener, which passes the internet state that
     * AppUtils.isInternetConnected reports.
     */
    @Override
    public void onConnectivityChanged(boolean isOnline) {
        if (isOnline) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    /**
     * Applies the same pattern to GPS: the dialog stays up while the location provider is off.
     */
    @Override
    public void onProvidersChanged(boolean isGpsOn) {
        if (isGpsOn) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    /**
     * Admin approval rebuilds the drawer, while a decline resets the session.
     */
    @Override
    public void onAdminApproved() {
        restartDrawer();
    }

    @Override
    public void onAdminDeclined() {
        resetSession();
    }

    /**
     * Navigation clicks, system back and successful saves all leave through here, so each exit
     * plays the slide-out animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    /**
     * Left empty because the toolbar check icon has its own listener, set in onCreate.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Registers on every resume so this screen receives connectivity and admin-approval callbacks
     * while it is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }
}
