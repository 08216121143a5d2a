/*
 * Sends a multipart/form-data request on a background thread as soon as it is built: every field
 * is a text part, except pictureData, whose value is a file path sent as a file part (left out
 * when empty). The reply is handled like ApiRequest's: validated, then handed to the listener on
 * the main thread, "" on failure.
 */
package com.jalnoria.eber.driver.net;

import android.content.Context;
import android.text.TextUtils;

import com.jalnoria.eber.driver.interfaces.ResultListener;
import com.jalnoria.eber.driver.utils.AppLogger;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class MultipartUploader {
    /**
     * Milliseconds, twice ApiRequest's 30000, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 60000;
    /**
     * This is the only key sent as a file part, and its value is a local file path, not file
     * contents.
     */
    private static final String FILE_FIELD = "pictureData";
    /**
     * Multipart bodies end header lines and parts with CRLF, not a bare newline.
     */
    private static final String LINE_END = "\r\n";

    /**
     * @param method the request method; null sends a POST
     */
    public MultipartUploader(Context context, final String url,
                             final HashMap<String, String> fields, final int requestCode,
                             final ResultListener listener, final String method) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = "";
                try {
                    // Time-based: a request started at 12345 ms uses "----Boundary12345", and the
                    // same string goes in the Content-Type header and between the parts.
                    String boundary = "----Boundary" + System.currentTimeMillis();
                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            ApiRequest.serverUrl(url)).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setRequestMethod(method != null ? method : "POST");
                    // Needed before getOutputStream, which refuses to open a request body
                    // otherwise.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                            "multipart/form-data; boundary=" + boundary);
                    DataOutputStream outputStream = new DataOutputStream(
                            connection.getOutputStream());
                    // HashMap has no set iteration order, so the parts may reach the server in any
                    // order.
                    for (Map.Entry<String, String> field : fields.entrySet()) {
                        String value = field.getValue();
                        // A null value leaves the field out, while an empty text value is still
                        // sent as an empty part.
                        if (value == null) {
                            continue;
                        }
                        if (FILE_FIELD.equals(field.getKey())) {
                            if (!TextUtils.isEmpty(value)) {
                                writeFilePart(outputStream, boundary, field.getKey(),
                                        new File(value));
                            }
                        } else {
                            writeTextPart(outputStream, boundary, field.getKey(), value);
                        }
                    }
                    // The closing boundary ends in "--" after the last part; without it the server
                    // sees an unfinished body.
                    outputStream.writeBytes("--" + boundary + "--" + LINE_END);
                    outputStream.close();
                    // readResponse also returns the body of error statuses, so a server error
                    // message still goes through validation.
                    response = ApiRequest.readResponse(connection);
                } catch (IOException e) {
                    AppLogger.logException("MultipartUploader", e);
                }
                // Reached after success or after an IOException, so either way the listener gets
                // one call.
                ApiRequest.deliver(response, requestCode, listener);
            }
        }).start();
    }

    private static void writeTextPart(DataOutputStream outputStream, String boundary, String name,
                                      String value) throws IOException {
        outputStream.writeBytes("--" + boundary + LINE_END);
        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + name + "\""
                + LINE_END);
        // The blank line after the headers marks where the value begins.
        outputStream.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
        // writeBytes keeps only the low byte of each char, so the value is encoded with
        // getBytes("UTF-8") to carry non-ASCII text.
        outputStream.write(value.getBytes("UTF-8"));
        outputStream.writeBytes(LINE_END);
    }

    private static void writeFilePart(DataOutputStream outputStream, String boundary, String name,
                                      File file) throws IOException {
        // Guessed from the extension, so "IMG_1.jpg" gives "image/jpeg"; an unknown extension
        // gives null and falls back to octet-stream.
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        outputStream.writeBytes("--" + boundary + LINE_END);
        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + name
                + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
        outputStream.writeBytes("Content-Type: "
                + (contentType != null ? contentType : "application/octet-stream")
                + LINE_END + LINE_END);
        // The file is copied in 4096-byte chunks rather than read into memory whole.
        InputStream inputStream = new FileInputStream(file);
        byte[] buffer = new byte[4096];
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
        inputStream.close();
        // The CRLF ends the file's bytes before the next boundary line.
        outputStream.writeBytes(LINE_END);
    }
}
