package me.calrivik.chat.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Hears SmsRetriever's SMS_RETRIEVED broadcast and hands the message on as the local "SMS"
 * broadcast (extra "sms_content") that CheckSMS listens for. A timeout hands on nothing.
 */
public class SmsRetrievedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            Intent sms = new Intent("SMS");
            sms.putExtra("sms_content", extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
            LocalBroadcastManager.getInstance(context).sendBroadcast(sms);
        }
    }
}
