/*
 * Edits one vehicle of the signed-in driver through three text fields and a toolbar check button.
 * In edit mode onCreate sends a detail request whose reply fills the fields. The check button
 * validates the form, then sends the add or the update request, each tagged with its own request
 * code. Every reply arrives in onResult, which routes it by that code to the parsing methods. A
 * successful save leaves the screen through onBackPressed.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;

import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.net.ApiRequest;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.liber.provider.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a vehicle, or loads and updates the one given by the "vehicle_id" extra when
 * "is_add_vehicle" is false. On success it closes, and the vehicle list refetches on start.
 */
public class AddVehicleDetailActivity extends BaseActivity {
    private MyFontEdittextView vehicleNameInput;
    private MyFontEdittextView vehicleModelInput;
    private MyFontEdittextView vehiclePlateNoInput;
    private boolean isAddVehicle;
    private String vehicleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle_detail);
        // A missing extra reads as true, so a start without it opens an empty add form; vehicleId
        // then stays null, and only the edit paths send it.
        isAddVehicle = getIntent().getBooleanExtra("is_add_vehicle", true);
        vehicleId = getIntent().getStringExtra("vehicle_id");
        initToolbar();
        showToolbarTitle(isAddVehicle ? getString(R.string.text_add_vehicle)
                : getString(R.string.text_edit_vehicle));
        setToolbarIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.check, null),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Nothing is sent while any field is empty; isValid has already shown the
                        // toast and moved the focus.
                        if (isValid()) {
                            saveVehicle();
                        }
                    }
                });
        // The inputs are bound before the fetch below, so they exist by the time its reply fills
        // them.
        vehicleNameInput = (MyFontEdittextView) findViewById(R.id.etVehicleName);
        vehicleModelInput = (MyFontEdittextView) findViewById(R.id.etVehicleModel);
        vehiclePlateNoInput = (MyFontEdittextView) findViewById(R.id.etVehiclePlateNo);
        if (!isAddVehicle) {
            fetchVehicleDetail();
        }
    }

    private void fetchVehicleDetail() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Each request here carries the provider id and session token from sessionManager;
            // code 75 sends this reply to showVehicleDetail.
            jsonObject.accumulate("provider_id", sessionManager.getProviderId());
            jsonObject.accumulate("token", sessionManager.getSessionToken());
            jsonObject.accumulate("vehicle_id", vehicleId);
            AppUtils.showProgressDialog(this, getString(R.string.msg_loading), false, null);
            new ApiRequest(this, "https://app.example/get_provider_vehicle_detail", jsonObject, 75,
                    this, "POST");
        } catch (JSONException e) {
            AppLogger.handleException("AddVehicleDetailActivity", e);
        }
    }

    /**
     * Sends the add request for a new vehicle and the update request, with the vehicle's id, for
     * an existing one.
     */
    private void saveVehicle() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("provider_id", sessionManager.getProviderId());
            jsonObject.accumulate("token", sessionManager.getSessionToken());
            jsonObject.accumulate("vehicle_name", vehicleNameInput.getText().toString());
            jsonObject.accumulate("vehicle_model", vehicleModelInput.getText().toString());
            jsonObject.accumulate("vehicle_plate_no", vehiclePlateNoInput.getText().toString());
            AppUtils.showProgressDialog(this, getString(R.string.msg_loading), false, null);
            // Both bodies share the five keys above; the code, 74 or 76, is how onResult tells the
            // replies apart, though both end in handleSaveResponse.
            if (isAddVehicle) {
                new ApiRequest(this, "https://app.example/provider_add_vehicle", jsonObject, 74,
                        this, "POST");
            } else {
                jsonObject.accumulate("vehicle_id", vehicleId);
                new ApiRequest(this, "https://app.example/provider_update_vehicle_detail",
                        jsonObject, 76, this, "POST");
            }
        } catch (JSONException e) {
            AppLogger.handleException("AddVehicleDetailActivity", e);
        }
    }

    private void showVehicleDetail(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A reply without "success", or with a missing field, throws JSONException and is only
            // logged; fields set before the missing key keep their new text, so a missing "model"
            // leaves the name filled and the other two as they were.
            if (jsonObject.getBoolean("success")) {
                JSONObject vehicleObject = jsonObject.getJSONObject("vehicle_detail");
                vehicleNameInput.setText(vehicleObject.getString("name"));
                vehicleModelInput.setText(vehicleObject.getString("model"));
                vehiclePlateNoInput.setText(vehicleObject.getString("plate_no"));
            } else {
                // The server's error code goes to showErrorToast, and the fields are left
                // untouched.
                AppUtils.showErrorToast(jsonObject.getString("error_code"), this);
            }
        } catch (JSONException e) {
            AppLogger.handleException("AddVehicleDetailActivity", e);
        }
    }

    /**
     * The add and update replies are handled alike: success closes the screen, failure shows the
     * error and keeps the fields.
     */
    private void handleSaveResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("success")) {
                AppUtils.showMessageToast(jsonObject.getString("message"), this);
                // Leaves through the overridden onBackPressed, so the exit uses the same slide
                // animation as Back.
                onBackPressed();
            } else {
                AppUtils.showErrorToast(jsonObject.getString("error_code"), this);
            }
        } catch (JSONException e) {
            AppLogger.handleException("AddVehicleDetailActivity", e);
        }
    }

    @Override
    public void onResult(String response, int requestCode) {
        // The progress dialog closes on every reply, even an empty one, which is then dropped
        // without a message; codes other than 74 to 76 are ignored.
        AppUtils.hideProgressDialog();
        if (!TextUtils.isEmpty(response)) {
            switch (requestCode) {
                case 74:
                    AppLogger.log("ADD_VEHICLE", response);
                    handleSaveResponse(response);
                    break;
                case 75:
                    AppLogger.log("GET_VEHICLE_DETAIL", response);
                    showVehicleDetail(response);
                    break;
                case 76:
                    AppLogger.log("UPDATE_VEHICLE_DETAIL", response);
                    handleSaveResponse(response);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected boolean isValid() {
        String msg = null;
        // Fields are checked top to bottom, and only the first empty one takes the focus: with a
        // name but no model, the model field gets the focus, the one shared message is toasted and
        // false is returned.
        if (TextUtils.isEmpty(vehicleNameInput.getText().toString())) {
            msg = getString(R.string.msg_plz_enter_remain_detail);
            vehicleNameInput.requestFocus();
        } else if (TextUtils.isEmpty(vehicleModelInput.getText().toString())) {
            msg = getString(R.string.msg_plz_enter_remain_detail);
            vehicleModelInput.requestFocus();
        } else if (TextUtils.isEmpty(vehiclePlateNoInput.getText().toString())) {
            msg = getString(R.string.msg_plz_enter_remain_detail);
            vehiclePlateNoInput.requestFocus();
        }
        if (msg != null) {
            AppUtils.showToast(msg, this);
            return false;
        }
        return true;
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Shows or dismisses the internet dialog of BaseActivity as connectivity changes; the
        // handler below does the same for location providers with the GPS dialog.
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
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listeners are set on each resume, not in onCreate, so they are set again whenever
        // this screen comes back to the front.
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the closing transition slides from left to right, the reverse of the
        // pair the drawer uses to open screens.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
