package com.jalnoria.eber.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.jalnoria.eber.driver.interfaces.MessageListener;

/**
 * Reads incoming SMS and hands the digits of those from the bound sender number to the bound
 * listener. bind replaces both, so only the last bound screen hears messages, and messages from
 * any other number are dropped.
 */
public class OtpReader extends BroadcastReceiver {
    private static MessageListener listener;
    private static String sender;

    public static void bind(MessageListener messageListener, String senderNumber) {
        listener = messageListener;
        sender = senderNumber;
    }

    /**
     * Keeps only the digits of the text, so "Your code is 4821." gives "4821".
     */
    public static String extractOtp(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            // A long SMS arrives in parts; the parts from the sender are joined into one text.
            StringBuilder messageText = new StringBuilder();
            for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                if (TextUtils.equals(message.getDisplayOriginatingAddress(), sender)) {
                    messageText.append(message.getMessageBody());
                }
            }
            if (listener != null && messageText.length() > 0) {
                listener.onMessage(extractOtp(messageText.toString()));
            }
        }
    }
}
