package app.ui.listeners;

import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import me.calrivik.chat.activity.PointBuy3;

/**
 * Billing setup callback: on success, asks for details of every product code in activity.products
 * and fills in their displayed prices.
 */
public class PointBuyBillingListener implements c.b.a.a.c_2 {
    public final PointBuy3 activity;

    public PointBuyBillingListener(PointBuy3 activity) {
        this.activity = activity;
    }

    @Override
    public void a(c.b.a.a.e_2 billingResult) {
        // Only result code 0 continues; any other code just dismisses the progress dialog.
        if (billingResult.a == 0) {
            List<String> skuList = new ArrayList<> ();
            for (PointBuy3.Product product : activity.products) skuList.add(product.productCode);
            // The query receives its own copy of the code list.
            List<String> copiedSkuList = new ArrayList<>(skuList);
            final c.b.a.a.a_2 billingClient = activity.billingClient;
            final c.b.a.a.i skuDetailsResponseListener = new c.b.a.a.i() {
                @Override
                public void a(c.b.a.a.e_2 billingResult, List<SkuDetails> skuDetailsList) {
                    // Process the result.
                    if (billingResult.a == 0 && skuDetailsList != null) {
                        int index = 0;
                        // Links each returned detail to the product with the same code; unmatched
                        // codes are skipped, and products left unmatched keep skuDetails null.
                        for (SkuDetails item : skuDetailsList) {
                            String sku = item.b();
                            index = 0;

                            while (index < activity.products.size()) {
                                if (activity.products.get(index).productCode.equals(sku)) {
                                    activity.products.get(index).skuDetails = item;
                                    break;
                                }
                                index++;
                            }
                        }
                        index = 0;

                        // Labels follow list position: products 0 to 5 fill the 3000 to 100000
                        // labels in that order. Reordering activity.products changes which label
                        // shows which price, and entries after index 5 are never shown.
                        while (index < activity.products.size()) {
                            if (activity.products.get(index).skuDetails != null) {
                                if (index == 0) {
                                    activity.price3000Text.setText(activity.products.get(index).skuDetails.a());
                                } else if (index == 1) {
                                    activity.price5000Text.setText(activity.products.get(index).skuDetails.a());
                                } else if (index == 2) {
                                    activity.price10000Text.setText(activity.products.get(index).skuDetails.a());
                                } else if (index == 3) {
                                    activity.price30000Text.setText(activity.products.get(index).skuDetails.a());
                                } else if (index == 4) {
                                    activity.price50000Text.setText(activity.products.get(index).skuDetails.a());
                                } else if (index == 5) {
                                    activity.price100000Text.setText(activity.products.get(index).skuDetails.a());
                                }
                            }
                            index++;
                        }
                    } else {
                        // The progress dialog is dismissed only on this failure path.
                        if (activity.progressDialog != null) {
                            activity.progressDialog.dismiss();
                        }
                    }
                }
            };

            c.b.a.a.b_2 client = (c.b.a.a.b_2) billingClient;
            c.b.a.a.e_2 billingResult1;
            // An unready client goes straight to the listener with a failure result.
            if (!client.a()) billingResult1 = c.b.a.a.s.j;
            else if (TextUtils.isEmpty("inapp")) {
                c.f.a.b.g.i.b_2.f("BillingClient", "Please fix the input params. SKU type can't be empty.");
                billingResult1 = c.b.a.a.s.f;
            } else {
                // A non-null return ends here, because the listener has been handed to the call.
                // Otherwise the result from client.e() is reported below.
                if (client.c(new c.b.a.a.x(client, "inapp", copiedSkuList, null, skuDetailsResponseListener), 30000L, new c.b.a.a.z(skuDetailsResponseListener)) != null)
                    return;
                billingResult1 = client.e();
            }

            // Every path that reaches here passes a null list, so the listener takes its failure
            // branch and dismisses the progress dialog.
            skuDetailsResponseListener.a(billingResult1, null);
        } else {
            if (activity.progressDialog != null) activity.progressDialog.dismiss();
        }
    }
}
