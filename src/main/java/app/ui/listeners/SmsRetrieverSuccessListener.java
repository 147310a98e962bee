package app.ui.listeners;

import android.util.Log;

import androidx.annotation.NonNull;

import c.f.a.b.k.e_2;
import me.calrivik.chat.activity.CheckSMS;

/**
 * Only writes a debug log. The CheckSMS argument is not kept.
 */
public class SmsRetrieverSuccessListener implements e_2<Void> {
    public SmsRetrieverSuccessListener(CheckSMS checkSms) {}

    @Override
    public void d(@NonNull Void unused) {
        Log.d("TAG", "smsRetrieverCall SUCCESS");
    }
}
