/*
 * Success callback for a Play services task that only writes a debug log line under the tag "TAG".
 * The CheckSMS argument is not kept.
 */
package app.ui.listeners;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnSuccessListener;
import me.calrivik.chat.activity.CheckSMS;

public class SmsRetrieverSuccessListener implements OnSuccessListener<Void> {
    public SmsRetrieverSuccessListener(CheckSMS checkSms) {}

    @Override
    public void onSuccess(@NonNull Void unused) {
        Log.d("TAG", "smsRetrieverCall SUCCESS");
    }
}
