/*
 * Fills PointBuy3's price labels from Play Billing once the billing client finishes connecting. On
 * a successful setup it gathers every product's productCode and queries in-app SKU details for
 * that list. It then stores each returned SkuDetails on the product with the same code and writes
 * prices into six labels by list position. A failed setup or a failed query only dismisses the
 * activity's progress dialog when one exists, and a lost connection is ignored.
 */
package app.ui.listeners;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import me.calrivik.chat.activity.PointBuy3;

public class PointBuyBillingListener implements BillingClientStateListener {
    public final PointBuy3 activity;

    public PointBuyBillingListener(PointBuy3 activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Response code 0 is the billing library's OK code; any other setup result goes straight
        // to the else branch.
        if (billingResult.getResponseCode() == 0) {
            List<String> skuList = new ArrayList<> ();
            for (PointBuy3.Product product : activity.products) skuList.add(product.productCode);
            List<String> copiedSkuList = new ArrayList<>(skuList);
            final BillingClient billingClient = activity.billingClient;
            final SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // Process the result.
                    if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                        int index = 0;
                        // Each SKU is matched by a linear search over products. The first product
                        // with an equal code takes the details, and a SKU with no match is
                        // dropped. Products the store leaves out keep their previous skuDetails.
                        for (SkuDetails item : skuDetailsList) {
                            String sku = item.getSku();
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

                        // Labels follow list position, not product code: position 0 fills
                        // price3000Text and position 5 fills price100000Text, whatever codes sit
                        // there. Example: if only the product at position 1 got details, only
                        // price5000Text changes. Positions past 5 and products without details set
                        // nothing.
                        while (index < activity.products.size()) {
                            if (activity.products.get(index).skuDetails != null) {
                                if (index == 0) {
                                    activity.price3000Text.setText(activity.products.get(index).skuDetails.getPrice());
                                } else if (index == 1) {
                                    activity.price5000Text.setText(activity.products.get(index).skuDetails.getPrice());
                                } else if (index == 2) {
                                    activity.price10000Text.setText(activity.products.get(index).skuDetails.getPrice());
                                } else if (index == 3) {
                                    activity.price30000Text.setText(activity.products.get(index).skuDetails.getPrice());
                                } else if (index == 4) {
                                    activity.price50000Text.setText(activity.products.get(index).skuDetails.getPrice());
                                } else if (index == 5) {
                                    activity.price100000Text.setText(activity.products.get(index).skuDetails.getPrice());
                                }
                            }
                            index++;
                        }
                    } else {
                        // A failed query or a null list leaves every label as it was and only
                        // closes the progress dialog.
                        if (activity.progressDialog != null) {
                            activity.progressDialog.dismiss();
                        }
                    }
                }
            };

            // An unready client answers the listener at once with a failure and a null list.
            billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(copiedSkuList).setType(BillingClient.SkuType.INAPP).build(), skuDetailsResponseListener);
        } else {
            // Setup failed, so no query is sent.
            if (activity.progressDialog != null) activity.progressDialog.dismiss();
        }
    }

    /**
     * The app never reconnects, so a lost connection needs no action.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }
}
