/*
 * Consume callback from the Play Billing library that dismisses PointBuy3's progressDialog when
 * consumption fails; on success it does nothing.
 */
package app.ui.listeners;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import me.calrivik.chat.activity.PointBuy3;

// =======================================================================
// 클래스명 : PointBuyResultCallback
// 기능설명 : closes the progress dialog when the billing result is not OK
// =======================================================================
public class PointBuyResultCallback implements ConsumeResponseListener {

    public final PointBuy3 activity;

    public PointBuyResultCallback(PointBuy3 activity) {
        this.activity = activity;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchases) {
        // 0 is the billing library's OK response code, and any other code counts as a failure; the
        // progressDialog field is not cleared after dismissing.
        if (billingResult.getResponseCode() != 0) {
            if (activity.progressDialog != null) activity.progressDialog.dismiss();
        }
    }
}
