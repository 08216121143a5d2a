/*
 * Receives the text of an incoming SMS.
 */
package com.jalnoria.eber.driver.interfaces;

public interface MessageListener {
    void onMessage(String messageText);
}
