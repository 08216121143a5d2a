/*
 * Receives a server reply: the body (empty on a failed or rejected request) and the request code
 * the call was made with.
 */
package com.jalnoria.eber.driver.interfaces;

public interface ResultListener {
    void onResult(String response, int requestCode);
}
