/*
 * Failure callback for a Play services task that ignores the exception. The CheckSMS argument is
 * not kept.
 */
package app.ui.listeners;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import me.calrivik.chat.activity.CheckSMS;

public class SmsRetrieverFailureListener implements OnFailureListener {
    public SmsRetrieverFailureListener(CheckSMS checkSms) {
    }

    @Override
    public void onFailure(@NonNull Exception e) {
    }
}
