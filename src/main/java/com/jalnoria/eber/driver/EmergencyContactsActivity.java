/*
 * Shows the provider's emergency contacts in a list and keeps them in step with the server through
 * four POST requests: list (62), update (60), delete (61) and add (64). Each reply comes back
 * through onResult, which routes it by request code to a handler that edits the shared contacts
 * list and refreshes the adapter. The add button first makes sure READ_CONTACTS is granted, asking
 * again or sending the user to app settings on denial, then opens the phone picker (request 10).
 * The picked row is posted as a new contact. setupRecyclerView must run before loadContactList,
 * since the list reply is parsed into the list the adapter was built with.
 */
package com.jalnoria.eber.driver;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalnoria.eber.driver.adapter.ContactAdapter;
import com.jalnoria.eber.driver.components.EnableDialog;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.EmergencyContact;
import com.jalnoria.eber.driver.net.ApiRequest;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.liber.provider.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyContactsActivity extends BaseActivity {

    private MyFontButton addContactButton;
    private ContactAdapter contactsAdapter;
    /**
     * The one list that the adapter and every response handler read and change. It is created only
     * in setupRecyclerView.
     */
    private ArrayList<EmergencyContact> contacts;
    /**
     * Hint shown while fewer than five contacts exist and hidden at five or more.
     */
    private MyFontTextView maxContactsText;
    /**
     * Holds whichever of the two permission dialogs was last built. dismissPermissionDialog sets
     * it back to null so the next request can build a fresh one.
     */
    private EnableDialog permissionDialog;
    /**
     * Row index of the last delete; the delete response acts on this index, so it must still
     * point at the same contact when the reply arrives.
     */
    private int selectedPosition;
    private RecyclerView contactsRecycler;

    /**
     * Loads the list of emergency contacts from the server
     */
    private void loadContactList() {
        // Request code 62 sends the reply to handleContactListResponse, which hides the progress
        // dialog shown below. If the JSON cannot be built, no request is sent and no dialog is
        // shown.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.accumulate("user_id", sessionManager.getProviderId());
            jsonRequest.accumulate("token", sessionManager.getSessionToken());
            new ApiRequest(this, "https://server.example/get_emergency_contact_list", jsonRequest,
                    62, this, "POST");
            AppUtils.showCustomProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        } catch (JSONException e) {

            AppLogger.handleException("EmergencyContact", e);
        }
    }

    /**
     * Sets up the recycler view for displaying emergency contacts
     */
    private void setupRecyclerView() {
        contacts = new ArrayList<>();
        contacts.clear();
        // The anonymous adapter turns row events into server calls: share toggles become update
        // requests and deletes become delete requests.
        contactsAdapter = new ContactAdapter(EmergencyContactsActivity.this, contacts) {
            @Override
            public void onShareChanged(int position, final boolean isSelected) {
                // A checked state is sent as is_always_share_ride_detail 1 and an unchecked one as
                // 0. The row's name, phone and id are sent back as they are.
                if (isSelected) {
                    updateContact(contacts.get(position).getName(), contacts.get(position).getPhone(),
                            contacts.get(position).getId(), 1);
                } else {
                    updateContact(contacts.get(position).getName(), contacts.get(position).getPhone(),
                            contacts.get(position).getId(), 0);
                }

            }

            @Override
            public void onContactDeleted(int position) {
                // Stored before the request so that handleDeleteResponse removes this same row
                // when the reply arrives.
                selectedPosition = position;
                deleteContact(contacts.get(position).getId());
            }
        };
        contactsRecycler = findViewById(R.id.rcvEmergencyContact);
        contactsRecycler.setLayoutManager(new LinearLayoutManager(this));
        contactsRecycler.setAdapter(contactsAdapter);

    }

    /**
     * Shows dialog explaining why contact permissions are needed
     */
    private void showContactsPermissionDialog() {
        // Only one dialog is allowed at a time; while one is showing, this call does nothing.
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            permissionDialog = new EnableDialog(this, getResources().getString(R.string
                    .msg_reason_for_permission_contacts), getString(R.string
                    .text_i_am_sure), getString(R.string.text_re_try)) {

                @Override
                public void onEnable() {
                    // Request code 5 brings the answer back through onRequestPermissionsResult to
                    // handlePermissionResult, which can open the picker or show a dialog again.
                    ActivityCompat.requestPermissions(EmergencyContactsActivity.this, new
                            String[]{Manifest.permission.READ_CONTACTS,}, 5);
                    dismissPermissionDialog();
                }


                @Override
                public void onDisable() {

                    // Declining only closes the dialog, so the picker is not opened.
                    dismissPermissionDialog();

                }
            };
            permissionDialog.show();
        }
    }

    /**
     * Dismisses the permission dialog if it is currently showing
     */
    private void dismissPermissionDialog() {
        // A dialog is dismissed and released only if it is showing; a built but hidden dialog
        // stays referenced.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    /**
     * Updates an existing emergency contact
     *
     * @param name      Contact name
     * @param mobile    Contact phone number
     * @param contactId Contact ID
     */
    private void updateContact(String name, String mobile, String contactId, int toggleState) {
        // Request code 60 sends the reply to handleUpdateResponse. Unlike add, list and delete,
        // this method shows no progress dialog. toggleState is 1 or 0 as chosen in the adapter
        // callback.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.accumulate("phone", mobile);
            jsonRequest.accumulate("name", name);
            jsonRequest.accumulate("emergency_contact_detail_id", contactId);
            jsonRequest.accumulate("user_id", sessionManager.getProviderId());
            jsonRequest.accumulate("token", sessionManager.getSessionToken());
            jsonRequest.accumulate("is_always_share_ride_detail", toggleState);
            new ApiRequest(this, "https://server.example/update_emergency_contact", jsonRequest,
                    60, this, "POST");
        } catch (JSONException e) {

            AppLogger.handleException("EmergencyContact", e);
        }
    }


    /**
     * Updates the visibility of maximum contacts text based on current contact count
     *
     * @param contacts List of current emergency contacts
     */
    private void updateMaxContactsVisibility(ArrayList<EmergencyContact> contacts) {
        // Five is the cut-off: with 4 contacts the hint stays visible, and with 5 it is gone.
        if (contacts.size() >= 5) {
            maxContactsText.setVisibility(View.GONE);
        } else {
            maxContactsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the result of permission request
     *
     * @param grantResults Permission result values
     */
    private void handlePermissionResult(int[] grantResults) {
        // Only READ_CONTACTS is requested under code 5, so index 0 is its result. The caller has
        // already checked that the array is not empty.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickContact(10);
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // A true rationale means the user denied without choosing never to be asked again, so
            // the explanation dialog can ask again. Otherwise only the settings screen can grant
            // it, so the settings dialog opens with code 5.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                showContactsPermissionDialog();
            } else
                showSettingsPermissionDialog(5);


        }
    }

    /**
     * Adds a new emergency contact
     *
     * @param name   Contact name
     * @param mobile Contact phone number
     */
    private void addContact(String name, String mobile) {
        // New contacts always start with ride-detail sharing on (1). Request code 64 sends the
        // reply to handleAddResponse.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.accumulate("user_id", sessionManager.getProviderId());
            jsonRequest.accumulate("phone", mobile);
            jsonRequest.accumulate("name", name);
            jsonRequest.accumulate("token", sessionManager.getSessionToken());
            jsonRequest.accumulate("is_always_share_ride_detail", 1);

            new ApiRequest(this, "https://server.example/add_emergency_contact", jsonRequest,
                    64, this, "POST");
            AppUtils.showCustomProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        } catch (JSONException e) {
            AppLogger.handleException("EmergencyContact", e);
        }
    }

    /**
     * Launches the phone contact picker
     */
    private void pickContact(int requestCode) {
        // The phone content type makes the picker return a phone-number row, whose NUMBER column
        // onActivityResult reads. Callers pass request code 10, which onActivityResult matches.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Shows dialog when permission is permanently denied
     */
    private void showSettingsPermissionDialog(int reqCode) {
        // Exit closes the app task, and Settings opens the app settings screen under reqCode.
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            permissionDialog = new EnableDialog(this, getResources().getString(R.string
                    .msg_permission_notification), getResources().getString(R.string.text_exit_caps), getResources().getString(R.string.text_settings)) {
                @Override
                public void onEnable() {
                    dismissPermissionDialog();
                    // Whatever settings returns, request code 5 makes onActivityResult check the
                    // permission again.
                    startActivityForResult(getAppSettingsIntent(), reqCode);
                }


                @Override
                public void onDisable() {

                    dismissPermissionDialog();
                    // finishAffinity closes this activity and every activity below it in the task.
                    finishAffinity();
                }
            };
            permissionDialog.show();
        }
    }


    /**
     * Handles the response from server for contact deletion
     *
     * @param response Server response
     */
    private void handleDeleteResponse(String response) {
        try {
            JSONObject jResponse = new JSONObject(response);
            // On success, the row at selectedPosition is removed from the list and the adapter is
            // told about that one position, so the remaining rows shift up. The five-contact hint
            // is then rechecked.
            if (jResponse.getBoolean("success")) {
                contacts.remove(selectedPosition);
                contactsAdapter.notifyItemRemoved(selectedPosition);
                updateMaxContactsVisibility(contacts);
                AppUtils.hideCustomProgressDialog();
            } else {
                AppUtils.hideCustomProgressDialog();
            }

        } catch (JSONException e) {

            AppLogger.handleException("EmergencyContact", e);
        }
    }

    /**
     * Handles the response from server for share setting update
     *
     * @param response Server response
     */
    private void handleUpdateResponse(String response) {
        JSONObject jResponse;

        try {
            jResponse = new JSONObject(response);

            if (jResponse.getBoolean("success")) {
                JSONObject jsonObject = jResponse.getJSONObject("emergency_contact_data");
                // The reply names its contact, so replies to quick toggles on two rows each reach
                // their own row.
                for (EmergencyContact contact : contacts) {
                    if (TextUtils.equals(contact.getId(), jsonObject.getString("_id"))) {
                        // The flag is set to the value the server stored, which is not necessarily
                        // the value that was sent.
                        contact.setIsAlwaysShareRideDetail(jsonObject.getInt(
                                "is_always_share_ride_detail"));
                    }
                }
                AppUtils.hideCustomProgressDialog();
            } else {
                AppUtils.hideCustomProgressDialog();
            }

        } catch (JSONException e) {

            AppLogger.handleException("EmergencyContact", e);
        }
    }

    /**
     * Handles the response from server for contact list
     *
     * @param response Server response
     */
    private void handleContactListResponse(String response) {
        // The parser is given the shared contacts list. When it returns true, the adapter redraws
        // the whole list and the five-contact hint is rechecked.
        if (responseParser.parseEmergencyContacts(response, contacts)) {

            contactsAdapter.notifyDataSetChanged();
            updateMaxContactsVisibility(contacts);
            AppUtils.hideCustomProgressDialog();
        } else {
            AppUtils.hideCustomProgressDialog();
        }
    }

    /**
     * Handles the response from server for adding a new contact
     *
     * @param response Server response
     */
    private void handleAddResponse(String response) {

        JSONObject jResponse;

        try {
            jResponse = new JSONObject(response);
            if (jResponse.getBoolean("success")) {
                JSONObject jsonObject = jResponse.getJSONObject("emergency_contact_data");
                // The new contact is built from the server's reply rather than from the picked
                // values, so the list holds the server's id and stored fields.
                EmergencyContact contact = new EmergencyContact();
                contact.setId(jsonObject.getString("_id"));
                contact.setPhone(jsonObject.getString("phone"));
                contact.setName(jsonObject.getString("name"));
                contact.setIsAlwaysShareRideDetail(jsonObject.getInt("is_always_share_ride_detail"));
                contacts.add(contact);
                updateMaxContactsVisibility(contacts);
                // The hint is rechecked before the redraw. For example, a fifth contact hides the
                // hint.
                contactsAdapter.notifyDataSetChanged();
                AppUtils.hideCustomProgressDialog();
            } else {
                AppUtils.hideCustomProgressDialog();
                // On failure, the server's error_code is passed to showErrorToast to choose the
                // message.
                AppUtils.showErrorToast(jResponse.getString("error_code"), EmergencyContactsActivity
                        .this);
            }
        } catch (JSONException e) {

            AppLogger.handleException("EmergencyContact", e);
        }

    }

    /**
     * Deletes a contact from the server
     *
     * @param contactId ID of contact to delete
     */
    private void deleteContact(String contactId) {
        // Request code 61 sends the reply to handleDeleteResponse, which uses selectedPosition
        // from the adapter callback to find the row.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.accumulate("emergency_contact_detail_id", contactId);
            jsonRequest.accumulate("token", sessionManager.getSessionToken());
            jsonRequest.accumulate("user_id", sessionManager.getProviderId());

        } catch (JSONException e) {

            AppLogger.handleException("EmergencyContact", e);
        }
        new ApiRequest(this, "https://server.example/delete_emergency_contact", jsonRequest,
                61, this, "POST");
        AppUtils.showCustomProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
    }

    /**
     * Requests for contact permissions if not granted
     */
    private void requestContactsPermission() {
        // When the permission is already granted, this goes straight to the picker. Otherwise it
        // asks under code 5, and the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest
                    .permission.READ_CONTACTS,}, 5);

        } else {

            pickContact(10);
        }
    }

    @Override
    public void onResult(String result, int requestCode) {
        // Null or empty replies are ignored, so no handler runs and a progress dialog shown for
        // that request stays up.
        if (!TextUtils
                .isEmpty(result)) {
            // These codes match those passed to ApiRequest: 62 list, 64 add, 61 delete and 60
            // update.
            switch (requestCode) {
                case 62:
                    AppLogger.printLog("GET_EMERGENCY_CONTACT_LIST", result);
                    handleContactListResponse(result);
                    break;
                case 64:
                    AppLogger.printLog("ADD_EMERGENCY_CONTACT", result);
                    handleAddResponse(result);
                    break;
                case 61:
                    AppLogger.printLog("DELETE_EMERGENCY_CONTACT", result);
                    handleDeleteResponse(result);
                    break;
                case 60:
                    AppLogger.printLog("UPDATE_EMERGENCY_CONTACT", result);
                    handleUpdateResponse(result);
                    break;

            }
        }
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
    public void onClick(View v) {
        // The add button is the only view given this listener here, so every click starts the
        // permission-then-picker path.
        requestContactsPermission();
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contacts);
        initToolbar();
        showToolbarTitle(getResources().getString(R.string.text_emergency_contact));
        addContactButton = findViewById(R.id.btnAddContact);
        maxContactsText = findViewById(R.id.tvMaxContacts);
        addContactButton.setOnClickListener(this);
        setupRecyclerView();
        loadContactList();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the admin-approval and connectivity listener on every resume.
        setAdminApprovedListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String
            permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result arrays are empty when the permission request is interrupted. This guard lets
        // handlePermissionResult read index 0.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 5:
                    handlePermissionResult(grantResults);

                    break;

            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return no result code OK and do nothing here. The settings screen
        // (5) never returns OK, so the permission is checked again whatever it returns.
        if (resultCode == Activity.RESULT_OK || requestCode == 5) {
            switch (requestCode) {
                case 5:
                    requestContactsPermission();
                    break;
                case 10:
                    // The returned URI names the picked row, and the query reads its columns.
                    Uri contactData = data.getData();
                    Cursor cursor = getContentResolver().query(contactData, null, null, null,
                            null);

                    if (cursor.getCount() > 0) {
                        // Each returned row is handled on its own: a row with a number becomes an
                        // add request, and a row without one shows a toast.
                        while (cursor.moveToNext()) {
                            String displayName = cursor.getString(cursor.getColumnIndex
                                    (ContactsContract.Contacts.DISPLAY_NAME));
                            // HAS_PHONE_NUMBER comes back as a string, which is parsed and
                            // compared with zero.
                            if (Integer.parseInt(cursor.getString(cursor.getColumnIndex
                                    (ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                                String phoneNumber = cursor.getString(cursor.getColumnIndex
                                        (ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Strips dashes and spaces from the number. For example, "555-123
                                // 4567" becomes "5551234567".
                                for (int i = 0; i < phoneNumber.length(); i++) {
                                    phoneNumber = phoneNumber.replace("-", "");
                                    phoneNumber = phoneNumber.replace(" ", "");
                                }
                                addContact(displayName, phoneNumber);
                            } else {
                                AppUtils.showToast(getResources()
                                        .getString(R.string.msg_selected_contact_is_empty),
                                        EmergencyContactsActivity.this);
                            }
                        }
                    }
                    // The cursor is closed after all rows have been read.
                    cursor.close();
                    break;

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation as this screen closes.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onProvidersChanged(boolean providersAvailable) {
        // Hides the GPS dialog when location providers return and shows it when they are lost.
        if (providersAvailable) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

}
