package app.ui.listeners;

import androidx.annotation.NonNull;

import c.f.a.b.k.d_2;
import me.calrivik.chat.activity.CheckSMS;

public class SmsRetrieverFailureListener implements d_2 {
    /**
     * Does nothing on failure. The CheckSMS argument is not kept.
     */
    public SmsRetrieverFailureListener(CheckSMS checkSms) {
    }

    @Override
    public void c(@NonNull Exception e) {
    }
}
