/*
 * Sends one JSON request to the server on a background thread as soon as it is built. The reply
 * goes through ResponseParser.validateResponse and then to the listener on the main thread; a
 * failed or rejected request reaches the listener as "". The host of every URL is replaced by
 * the server set in the system property eber.server, keeping the path.
 */
package com.jalnoria.eber.driver.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalnoria.eber.driver.interfaces.ResultListener;
import com.jalnoria.eber.driver.utils.AppLogger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiRequest {
    private static final int TIMEOUT = 30000;

    /**
     * @param body   sent as the JSON body; GET requests send none
     * @param method "POST" or "GET"
     */
    public ApiRequest(Context context, final String url, final JSONObject body,
                      final int requestCode, final ResultListener listener, final String method) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = "";
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(url))
                            .openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setRequestMethod(method);
                    if (!"GET".equals(method) && body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type",
                                "application/json; charset=utf-8");
                        OutputStream outputStream = connection.getOutputStream();
                        outputStream.write(body.toString().getBytes("UTF-8"));
                        outputStream.close();
                    }
                    response = readResponse(connection);
                } catch (IOException e) {
                    AppLogger.logException("ApiRequest", e);
                }
                deliver(response, requestCode, listener);
            }
        }).start();
    }

    /**
     * Replaces the scheme and host of url with the eber.server setting (default
     * http://127.0.0.1:8390), so "https://app.example/getappkeys" goes to
     * "http://127.0.0.1:8390/getappkeys".
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("eber.server", "http://127.0.0.1:8390");
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int hostStart = url.indexOf("://");
        int pathStart = url.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
        return pathStart < 0 ? server : server + url.substring(pathStart);
    }

    /**
     * The body of any status is returned, so a server error message still reaches the screen.
     */
    static String readResponse(HttpURLConnection connection) throws IOException {
        InputStream inputStream = connection.getResponseCode() >= 400
                ? connection.getErrorStream() : connection.getInputStream();
        if (inputStream == null) {
            return "";
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
        inputStream.close();
        connection.disconnect();
        return outputStream.toString("UTF-8");
    }

    /**
     * Validation runs on the main thread, since a rejected session shows a toast and restarts
     * the app.
     */
    static void deliver(final String response, final int requestCode,
                        final ResultListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(ResponseParser.getInstance().validateResponse(response)
                        ? response : "", requestCode);
            }
        });
    }
}
