/*
 * Runs the home screen. onCreate builds the drawer, starts UpdateService and, when a token is
 * stored, requests the current trip and routes the driver by document and approval state. Drawer
 * taps go through openMenuItem, which closes the drawer and starts the matching screen with a
 * slide. While the screen is resumed, a local trip-end broadcast puts an InvoiceFragment in the
 * frame, and invoiceFragment and canGoBack track it until onInvoiceSubmitted removes it.
 */
package com.jalnoria.eber.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalnoria.eber.driver.adapter.DrawerAdapter;
import com.jalnoria.eber.driver.fragment.InvoiceFragment;
import com.jalnoria.eber.driver.interfaces.ItemClickListener;
import com.jalnoria.eber.driver.interfaces.RecyclerItemTouchListener;
import com.jalnoria.eber.driver.net.ApiRequest;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.liber.provider.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in driver's home: a drawer of DrawerAdapter's rows, each opening its screen, and
 * contain_frame, where the invoice shows when the trip-end broadcast arrives. Row 0 is the
 * adapter's profile header; rows 1 to 11 follow the drawer_menu_item array. On start it asks for
 * the driver's current trip (request code 78), whose id the invoice and UpdateService read.
 */
public class MainDrawerActivity extends BaseActivity {
    /**
     * False while the invoice is open: Back then neither closes the screen nor asks to exit.
     */
    public boolean canGoBack = true;
    private DrawerLayout drawerLayout;
    private RecyclerView drawerRecyclerView;
    private InvoiceFragment invoiceFragment;
    /**
     * Registered only between onResume and onPause, so a trip end broadcast while the screen is
     * not in front does not open the invoice here.
     */
    private BroadcastReceiver tripEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showInvoice();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        initToolbar();
        showToolbarTitle(getString(R.string.app_name));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerRecyclerView = (RecyclerView) findViewById(R.id.rcvDrawerMenu);
        drawerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        drawerRecyclerView.setAdapter(new DrawerAdapter(this));
        drawerRecyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(this,
                drawerRecyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openMenuItem(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        // The service is started on every create, before and regardless of the session check
        // below.
        startService(new Intent(this, UpdateService.class));
        // A driver without all documents uploaded finishes them first; one not yet approved sees
        // the under-review dialog.
        if (!TextUtils.isEmpty(sessionManager.getSessionToken())) {
            // The trip request goes out before either redirect, so it is sent even when the
            // documents screen or resetSession follows.
            fetchCurrentTrip();
            // Documents come before approval: a driver at 0 for both goes to the documents screen,
            // and resetSession runs only once the upload status is 1.
            if (sessionManager.getDocumentUploadStatus() != 1) {
                openDocuments(false);
            } else if (sessionManager.getIsApproved() != 1) {
                resetSession();
            }
        }
    }

    private void fetchCurrentTrip() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only the provider id and token are sent; code 78 brings the reply to the onResult
            // override below.
            jsonObject.accumulate("provider_id", sessionManager.getProviderId());
            jsonObject.accumulate("token", sessionManager.getSessionToken());
        } catch (JSONException e) {
            AppLogger.log("MainDrawerActivity", e);
        }
        new ApiRequest(this, "https://app.example/providercurrenttrip", jsonObject, 78, this, "POST");
    }

    /**
     * Code 78 stores the current trip; the rest (logout) goes to BaseActivity.
     */
    @Override
    public void onResult(String response, int requestCode) {
        if (requestCode == 78) {
            AppLogger.log("CURRENT_TRIP", response);
            responseParser.parseCurrentTrip(response);
        } else {
            super.onResult(response, requestCode);
        }
    }

    /**
     * Position 0 is the profile header, which opens nothing.
     */
    private void openMenuItem(int position) {
        // Closing the drawer first means it is already shut when the user returns from the opened
        // screen; a tap on the header row, which falls to default, also just closes it.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (position) {
            case 1:
                openScreen(new Intent(this, ProfileActivity.class));
                break;
            case 2:
                openDocuments(true);
                break;
            case 3:
                Intent vehicleIntent = new Intent(this, SelectVehicleActivity.class);
                // The vehicle list is opened with isEnable set to true; what that flag allows is
                // up to SelectVehicleActivity.
                vehicleIntent.putExtra("isEnable", true);
                openScreen(vehicleIntent);
                break;
            case 4:
                openScreen(new Intent(this, BankDetailActivity.class));
                break;
            case 5:
                openScreen(new Intent(this, TripHistoryActivity.class));
                break;
            case 6:
                openScreen(new Intent(this, EarningActivity.class));
                break;
            case 7:
                openScreen(new Intent(this, EmergencyContactsActivity.class));
                break;
            case 8:
                openScreen(new Intent(this, SettingActivity.class));
                break;
            case 9:
                openScreen(new Intent(this, ContactUsActivity.class));
                break;
            case 10:
                openScreen(new Intent(this, TermsActivity.class));
                break;
            case 11:
                // Row 11 opens no screen; it runs the logout of BaseActivity with this activity.
                logout(this);
                break;
            default:
                break;
        }
    }

    private void openScreen(Intent intent) {
        startActivity(intent);
        // Forward screens slide in from the right; the other screens' onBackPressed uses the
        // reverse pair on return.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openDocuments(boolean isClickInsideDrawer) {
        Intent intent = new Intent(this, DocumentActivity.class);
        // False when onCreate sends a driver with incomplete documents here, true for drawer row
        // 2.
        intent.putExtra("is_click_inside_drawer", isClickInsideDrawer);
        openScreen(intent);
    }

    private void showInvoice() {
        // A new fragment is made on each broadcast, and the field points at the latest one, which
        // is the one onInvoiceSubmitted removes.
        invoiceFragment = new InvoiceFragment();
        replaceFragment(invoiceFragment, false, true, "InvoiceFragment");
    }

    /**
     * Called by InvoiceFragment once the server has taken the invoice: the invoice closes and Back
     * works again.
     */
    public void onInvoiceSubmitted() {
        // A second call finds the field null and skips the removal, but still re-enables Back and
        // restores the title.
        if (invoiceFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(invoiceFragment).commit();
            invoiceFragment = null;
        }
        canGoBack = true;
        showToolbarTitle(getString(R.string.app_name));
    }

    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setAdminApprovedListener(this);
        // Paired with the unregister in onPause, so each resume adds exactly one registration that
        // the next pause removes.
        LocalBroadcastManager.getInstance(this).registerReceiver(tripEndReceiver,
                new IntentFilter("eber.provider.PROVIDER_TRIP_END"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tripEndReceiver);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back never closes this screen directly: an open
        // drawer is closed, and otherwise the exit dialog decides.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (canGoBack) {
            showExitDialog(this);
        }
    }

    @Override
    public void onNavigationClick() {
        // The toolbar's navigation button opens the drawer instead of going back.
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    protected boolean isValid() {
        return false;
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

    /**
     * The approval pushes carry no profile, so the stored approval is set here; the reopened
     * drawer reads it on start.
     */
    @Override
    public void onAdminApproved() {
        sessionManager.setIsApproved(1);
        restartDrawer();
    }

    @Override
    public void onAdminDeclined() {
        // With approval stored as 0, a later start of this screen by a driver with complete
        // documents takes the resetSession branch in onCreate again.
        sessionManager.setIsApproved(0);
        resetSession();
    }

    @Override
    public void onClick(View v) {

    }
}
