package com.braletix.coinsapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Hands incoming text messages (android.provider.Telephony.SMS_RECEIVED) to the verification
 * screen in front, which reads the code out of them. Screens set the listener on resume and clear
 * it on pause; without a listener messages are ignored.
 */
public class SMSReceiver extends BroadcastReceiver {

    private static SmsCodeListener listener;

    public static void setListener(SmsCodeListener smsCodeListener) {
        listener = smsCodeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsCodeListener current = listener;
        if (current == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0) {
            return;
        }
        // A long text arrives in parts: join them into one message body.
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : messages) {
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        current.onSmsReceived(body.toString());
    }

    public interface SmsCodeListener {
        void onSmsReceived(String messageBody);
    }
}
