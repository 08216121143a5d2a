/*
 * Lets the driver view, pick and edit their vehicles. onCreate builds the list and its adapter,
 * and onStart then posts a request for the provider's vehicles every time the activity starts.
 * Both requests in this class report back to onResult, which routes by request code either to a
 * parser that refills the shared list or to one that closes the progress dialog. Picking an
 * approved, unselected vehicle posts a change request and marks the row selected in the adapter
 * straight away. The add button and the edit callback both go through openAddVehicle.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnoria.eber.driver.adapter.VehicleListAdapter;
import com.jalnoria.eber.driver.interfaces.ResultListener;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.models.SessionStore;
import com.jalnoria.eber.driver.data.VehicleItem;
import com.jalnoria.eber.driver.net.ApiRequest;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.liber.provider.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectVehicleActivity extends BaseActivity implements View.OnClickListener,ResultListener {
    private MyFontButton addVehicleButton;
    private RecyclerView vehicleRecyclerView;
    private VehicleListAdapter vehicleAdapter;
    /**
     * Backing list handed to the adapter in setupVehicleList; it is cleared and refilled in place
     * rather than replaced, so the object given to the adapter stays the one holding the data.
     */
    private ArrayList<VehicleItem> vehicleList;
    private SessionStore store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_vehicle);
        initToolbar();
        showToolbarTitle(getString(R.string.text_manage_vehicles));
        addVehicleButton = findViewById(R.id.btnAddVehicle);
        vehicleRecyclerView = findViewById(R.id.rcvSelectVehicle);
        store=SessionStore.getInstance();
        addVehicleButton.setOnClickListener(this);
        setupVehicleList();
    }

    private void fetchVehicleList() {

        JSONObject parameters = new JSONObject();
        try {
            parameters.accumulate("provider_id", sessionManager.getProviderId());
            parameters.accumulate("token", sessionManager.getSessionToken());

            // The dialog shown here is closed by parseVehicleList when the reply is handled.
            AppUtils.showProgressDialog(this, "", false, null);
            // Request code 56 is what onResult matches to send this reply to parseVehicleList.
            new ApiRequest(this, "https://rideapp.example/get_provider_vehicle_list", parameters, 56,
                    this, "POST");

        } catch (JSONException e) {
            // If building the parameters fails, the dialog has not been shown yet and no request
            // is sent.
            AppLogger.handleException("GetProviderVehicleList", e);
        }

    }

    private void parseVehicleList(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // When success is false the list and rows stay as they were, and only the dialog is
            // closed.
            if (jsonObject.getBoolean("success")) {
                JSONArray vehicleArray = jsonObject.getJSONArray("vehicle_list");
                // Clearing first keeps the repeated fetches, one per onStart, from stacking
                // duplicate rows.
                vehicleList.clear();
                int vehicleCount = vehicleArray.length();
                for (int i = 0; i < vehicleCount; i++) {
                    JSONObject vehicleObject = vehicleArray.getJSONObject(i);
                    VehicleItem item = new VehicleItem();
                    // These fields use throwing getters, so a missing key ends the loop: rows
                    // added so far stay in the list, but refreshList is never reached.
                    item.setName(vehicleObject.getString("name"));
                    item.setId(vehicleObject.getString("_id"));
                    item.setModel(vehicleObject.getString("model"));
                    item.setSelected(vehicleObject.getBoolean("is_selected"));
                    item.setPlateNo(vehicleObject.getString("plate_no"));
                    // A null service type leaves both type fields empty; otherwise the image path
                    // from the reply is appended to the server base address to form the full image
                    // URL.
                    if (vehicleObject.isNull("service_type")) {
                        item.setServiceType("");
                        item.setTypeImageUrl("");
                    } else {
                        item.setServiceType(vehicleObject.getString("service_type"));
                        item.setTypeImageUrl("https://rideapp.example/" + vehicleObject.getString(
                                "type_image_url"));
                    }
                    vehicleList.add(item);
                }
                vehicleAdapter.refreshList();

            }
            AppUtils.hideProgressDialog();
        } catch (JSONException e) {
            AppUtils.hideProgressDialog();
            AppLogger.handleException("VehicleList", e);
        }
    }

    /**
     * Must run before the first fetch, because parseVehicleList writes into vehicleList and calls
     * the adapter made here; onCreate runs before onStart, which keeps that order.
     */
    private void setupVehicleList() {
        vehicleList = new ArrayList<>();
        vehicleRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Tapping a vehicle that is already current does nothing. Otherwise isApproved false shows
        // the not-approved toast, and true asks the server to switch and marks the row selected at
        // once, before the reply arrives.
        vehicleAdapter = new VehicleListAdapter(this,vehicleList) {
            @Override
            public void onVehicleChecked(int position,String vehicleId,boolean isApproved) {
                // Nothing to change when the tapped vehicle is already the current one
                if (!vehicleList.get(position).isSelected()) {
                    if (!isApproved) {
                        AppUtils.showToast(getString(R.string.message_vehicle_not_approved), SelectVehicleActivity.this);
                    } else {
                        changeVehicle(vehicleList.get(position).getId());
                        vehicleAdapter.selectVehicle(position);
                    }
                }
            }

            @Override
            public void onEditVehicle(String vehicleId) {
                // The id goes into the session store before the editor opens; the add button
                // passes true with no id, while this path passes false with the id.
                store.setVehicleId(vehicleId);
                openAddVehicle(false,vehicleId);
            }
        };
        // Rows are enabled from the launching intent's isEnable extra, which defaults to false
        // when the extra is absent.
        vehicleAdapter.setEnabled(getIntent().getBooleanExtra("isEnable",false));
        vehicleRecyclerView.setAdapter(vehicleAdapter);
    }

    private void changeVehicle(String vehicleId) {

        JSONObject parameters = new JSONObject();
        try {
            parameters.accumulate("provider_id", sessionManager.getProviderId());
            parameters.accumulate("token", sessionManager.getSessionToken());
            parameters.accumulate("vehicle_id", vehicleId);
            AppUtils.showProgressDialog(this, "", false, null);
            // Code 58 routes the reply to parseChangeVehicleResponse.
            new ApiRequest(this, "https://rideapp.example/change_current_vehicle", parameters, 58, this, "POST");
        } catch (JSONException e) {
            AppLogger.handleException("change vehicle", e);
        }

    }

    private void parseChangeVehicleResponse(String response) {


        try {
            JSONObject jsonObject = new JSONObject(response);
            // The dialog is closed whatever success says. A refused change is not undone here, so
            // the row stays marked selected until a later fetch rebuilds the list from the server.
            if (jsonObject.getBoolean("success")) {
                AppUtils.hideProgressDialog();

            }
            AppUtils.hideProgressDialog();
        } catch (JSONException e) {
            AppUtils.hideProgressDialog();
            AppLogger.handleException("change vehicle", e);
        }
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.btnAddVehicle:
                openAddVehicle(true,null);
                break;
            default:
                break;
        }

    }


    @Override
    public void onResult(String response, int requestCode) {
        // Codes match the ones given to ApiRequest in fetchVehicleList and changeVehicle; any
        // other code is ignored.
        switch (requestCode){
            case 56:
                AppLogger.log("GET_PROVIDER_VEHICLE_LIST",response);
                parseVehicleList(response);
                break;
            case 58:
                AppLogger.log("CHANGE_CURRENT_VEHICLE",response);
                parseChangeVehicleResponse(response);
                break;
            default:
                break;
        }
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

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching here rather than in onCreate reloads the list each time the activity becomes
        // visible again.
        fetchVehicleList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This activity handles connectivity and admin approval changes while it is in the
        // foreground.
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
        // The slide animation is applied after the base call has closed the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
