/*
 * On each FCM token refresh, saves the new token in the session and, if a session token exists,
 * posts it with the provider id to the server under request code 26. The reply comes back to
 * onResult, which shows the server's message on success or its error code otherwise. Only this one
 * request is sent, so onResult does not check the request code.
 */
package com.jalnoria.eber.driver;

import android.text.TextUtils;

import com.jalnoria.eber.driver.interfaces.ResultListener;
import com.jalnoria.eber.driver.net.ApiRequest;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.SessionManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmInstanceIdService extends FirebaseInstanceIdService implements ResultListener {
    /**
     * Set at the start of onTokenRefresh, before sendTokenToServer reads session values from it.
     */
    private SessionManager sessionManager;

    // Stores the refreshed FCM token and sends it to the server when a session exists
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        sessionManager = SessionManager.getInstance(this);
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        AppLogger.printLog("FCM Token Refresh", "Token refreshed");
        // The device token is stored whether or not a session exists; only the upload depends on
        // the session token.
        sessionManager.putDeviceToken(refreshedToken);
        if (sessionManager.getSessionToken() != null) {
            sendTokenToServer(refreshedToken);
        }
    }

    /**
     * Send the new FCM token to the server
     *
     * @param newToken The new FCM token received from Firebase
     */
    private void sendTokenToServer(String newToken) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.accumulate("token", sessionManager.getSessionToken());
            jsonRequest.accumulate("provider_id", sessionManager.getProviderId());
            jsonRequest.accumulate("device_token", newToken);

            new ApiRequest(this, "https://server.example/updateproviderdevicetoken", jsonRequest,
                    26, this, "POST");
        } catch (JSONException e) {

            AppLogger.handleException("FCM Token Refresh", e);
        }
    }


    @Override
    public void onResult(String result, int requestCode) {
        // Empty replies are ignored. A success flag shows the server's message, and anything else
        // shows a toast chosen by error_code.
        if (!TextUtils.isEmpty(result)) {

            try {
                JSONObject jResponse;

                jResponse = new JSONObject(result);

                if (jResponse.getBoolean("success")) {
                    AppUtils.showMessageToast(jResponse.getString("message"), this);

                } else {
                    AppUtils.showErrorToast(jResponse.getString("error_code"), this);

                }
            } catch (JSONException e) {

                AppLogger.handleException("FCM Token Refresh", e);
            }

        }
    }
}
