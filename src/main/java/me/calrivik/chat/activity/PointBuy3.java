/*
 * Sells point packs through Google Play billing and shows the user's balance plus a
 * server-provided notice. onCreate parses a fixed product table into products, binds one tap area
 * per pack to startPurchase, starts NoticeTask and connects the BillingClient; onResume refreshes
 * the balance with PointListTask. A purchase runs in order: GooglePrePurchaseTask registers an
 * order on the server and launches the billing flow, purchaseListener receives the result,
 * consumes a completed purchase and hands it to GooglePurchaseTask, which reports it to the
 * server. The tasks share activity fields such as response, progressDialog, orderNo and paying,
 * and paying decides whether Back asks for confirmation.
 */
package me.calrivik.chat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.LoadingDialog;
import app.lock.LockAwareActivity;
import app.ui.listeners.PointBuyBillingListener;
import app.ui.listeners.PointBuyEmptyListener;
import app.ui.listeners.PointBuyEmptyListenerTwo;
import app.ui.listeners.PointBuyFinishListener2;
import app.ui.listeners.PointBuyProgressClickListener;
import app.ui.listeners.PointBuyProgressDismissListener;
import app.ui.listeners.PointBuyResultCallback;
import app.ui.listeners.UrlClickListener;
import common.util.AppUtil;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also serves as the base for PointBuy, which gets its tasks through the
 * newNoticeTask, newPrePurchaseTask and newPurchaseTask factories.
 */
public class PointBuy3 extends LockAwareActivity {
    /**
     * Opened by GooglePrePurchaseTask.onPreExecute and dismissed by whichever later step ends the
     * purchase: a failed server call, a cancelled or failed billing result, a pending purchase,
     * the server report, or onDestroy.
     */
    public ProgressDialog progressDialog;
    /**
     * One field shared by PointListTask, GooglePrePurchaseTask and GooglePurchaseTask; each writes
     * it in doInBackground and reads it in its own onPostExecute, where null means the request
     * returned nothing.
     */
    public JSONObject response = null;
    /**
     * The "success" value from the balance request; only 1 lets PointListTask show the balance.
     */
    public int listResult;
    public Activity activity;
    /**
     * Filled in onCreate in the order of the fixed table, so index 0 to 5 here is what each tap
     * handler passes to startPurchase.
     */
    public ArrayList<Product> products = new ArrayList<>();
    /**
     * Static so that the static startPurchase and dialogs built from inner classes can reach the
     * last created instance; set again on every onCreate.
     */
    public static Context context;
    public BillingClient billingClient;

    public String message;
    public String backColor;
    public String linkUrl;
    public JSONObject notice = null;
    public Boolean viewOk;
    public LinearLayout noticeLayout;
    public TextView noticeText;
    public String noticeTitle;
    public LoadingDialog loadingDialog;
    public TextView pointText;

    /**
     * Order number returned by the pre-purchase request; an empty value blocks the billing flow in
     * GooglePrePurchaseTask.onPostExecute.
     */
    public String orderNo = "";

    public TextView price3000Text, price5000Text, price10000Text, price30000Text, price50000Text, price100000Text;
    /**
     * True from startPurchase until the pending-state branch or the server report resets it; while
     * true, onBackPressed asks before leaving.
     */
    public Boolean paying;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_bill3);
        context = this;
        activity = PointBuy3.this;

        noticeLayout = (LinearLayout) findViewById(R.id.layNotice);
        noticeText = (TextView) findViewById(R.id.txtNotice);
        // Cleared before any listener can run so onBackPressed sees a non-null value from the
        // start.
        paying = false;

        TextView title = (TextView) findViewById(R.id.txt_page_title);
        title.setText(R.string.honey_point_bill);
        ((RelativeLayout) findViewById(R.id.lay_back)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout laySetCode = (LinearLayout) findViewById(R.id.layList);
        pointText = (TextView) findViewById(R.id.txtPoint);

        Button btnGoQna = (Button) findViewById(R.id.btnQna);
        // Opens ChatActivity with a fixed set of peer values in the "INFO" bundle; the empty
        // strings fill keys that ChatActivity reads for that peer.
        btnGoQna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle pb = new Bundle();
                pb.putString("gcm_fuser_sno", "88");
                pb.putString("gcm_fuser_name", "고객센터");
                pb.putString("gcm_fuser_age", "");
                pb.putString("gcm_fuser_sex", "");
                pb.putString("gcm_fuser_mind", "");
                pb.putString("gcm_fuser_asset", "");
                pb.putString("gcm_fuser_distance", "");
                pb.putString("gcm_bang_sno", "");

                Intent intent = new Intent(PointBuy3.this, ChatActivity.class);
                intent.putExtra("INFO", pb);
                // CLEAR_TOP reuses an existing ChatActivity in the task and removes the activities
                // above it instead of stacking a second chat screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Fixed product table as JSON text; the title embeds the localized R.string.honey, and
        // code is the Play SKU that onPurchasesUpdated later matches against productCode.
        String setCodes = "["+
                "{\"title\":\"1,400"+getString(R.string.honey)+"\",\"code\":\"ht2\",\"money\":2400,\"point\":1400,"+
                " \"method\":\"Google\"},{\"title\":\"3,000"+getString(R.string.honey)+"\",\"code\":\"ht5\",\"money\":5000,\"point\":3000,"+
                " \"method\":\"Google\"},{\"title\":\"6,000"+getString(R.string.honey)+"\",\"code\":\"ht10\",\"money\":10000,\"point\":6000,"+
                " \"method\":\"Google\"},{\"title\":\"18,000"+getString(R.string.honey)+"\",\"code\":\"ht30\",\"money\":30000,\"point\":18000,"+
                " \"method\":\"Google\"},{\"title\":\"30,000"+getString(R.string.honey)+"\",\"code\":\"ht50\",\"money\":50000,\"point\":30000,"+
                " \"method\":\"Google\"},{\"title\":\"60,000"+getString(R.string.honey)+"\",\"code\":\"ht100\",\"money\":100000,\"point\":60000, "+
                "\"method\":\"Google\"},]";

        // Stays null if the table text fails to parse, and the loop below reads it without a
        // check.
        JSONArray jsonArray = null;
        try {
            JSONArray array = new JSONArray(setCodes);
            jsonArray = array;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any entry that cannot be read as an object with all four keys lands in the empty catch
        // and is skipped, so products holds only fully parsed entries.
        for( int j = 0; j < jsonArray.length(); j ++) {
            try {
                JSONObject object = jsonArray.getJSONObject(j);
                Product product = new Product();
                product.productCode = object.getString("code");
                product.title = object.getString("title");
                // getString turns the JSON number into text, so money 2400 becomes "2400" and is
                // posted to the server as that string.
                product.money = object.getString("money");
                product.point = object.getString("point");
                products.add(product);
            } catch (JSONException e) {

            }
        }

        LinearLayout layPrice3000 = (LinearLayout) findViewById(R.id.buy3000);
        TextView promotionTitle = (TextView) findViewById(R.id.txt3000);
        price3000Text = (TextView) findViewById(R.id.txt3000pr);

        promotionTitle.setText(Html.fromHtml(getString(R.string.buy3000v3)));
        layPrice3000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 is the first table entry, so this tap area sends code "ht2", money
                // "2400" and point "1400"; a shorter products list would throw IndexOutOfBounds
                // here.
                Product product = products.get(0);
                startPurchase(PointBuy3.this, product);
            }
        });

        LinearLayout laySetCodeSo = (LinearLayout) findViewById(R.id.buy5000);
        TextView txt5000 = (TextView) findViewById(R.id.txt5000);
        price5000Text = (TextView) findViewById(R.id.txt5000pr);

        txt5000.setText(Html.fromHtml(getString(R.string.buy5000v3)));
        laySetCodeSo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Product product = products.get(1);
                startPurchase(PointBuy3.this, product);
            }
        });

        LinearLayout laySetCodeVal = (LinearLayout) findViewById(R.id.buy10000);
        TextView txt10000 = (TextView) findViewById(R.id.txt10000);
        price10000Text = (TextView) findViewById(R.id.txt10000pr);

        txt10000.setText(Html.fromHtml(getString(R.string.buy10000v3)));
        laySetCodeVal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Product product = products.get(2);
                startPurchase(PointBuy3.this, product);
            }
        });

        LinearLayout laySetCodeArs = (LinearLayout) findViewById(R.id.buy30000);
        TextView txt30000 = (TextView) findViewById(R.id.txt30000);
        price30000Text = (TextView) findViewById(R.id.txt30000pr);

        txt30000.setText(Html.fromHtml(getString(R.string.buy30000v3)));
        laySetCodeArs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Product product = products.get(3);
                startPurchase(PointBuy3.this, product);
            }
        });

        LinearLayout laySetCodeSin = (LinearLayout) findViewById(R.id.buy50000);
        TextView txt50000 = (TextView) findViewById(R.id.txt50000);
        price50000Text = (TextView) findViewById(R.id.txt50000pr);

        txt50000.setText(Html.fromHtml(getString(R.string.buy50000v3)));
        laySetCodeSin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Product product = products.get(4);
                startPurchase(PointBuy3.this, product);
            }
        });

        LinearLayout laySetCodePs = (LinearLayout) findViewById(R.id.buy100000);
        TextView txt100000 = (TextView) findViewById(R.id.txt100000);
        price100000Text = (TextView) findViewById(R.id.txt100000pr);

        txt100000.setText(Html.fromHtml(getString(R.string.buy100000v3)));
        laySetCodePs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Product product = products.get(5);
                startPurchase(PointBuy3.this, product);
            }
        });

        // Runs before the billing client exists; its result may replace this screen with PointBuy
        // and finish this activity.
        newNoticeTask().execute();

        // Create the billing client and connect it to the Play Store billing service
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(purchaseListener).build();
        // Billing connection results go to PointBuyBillingListener, while purchase results go to
        // purchaseListener set on the builder.
        PointBuyBillingListener listener = new PointBuyBillingListener(this);
        billingClient.startConnection(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the balance on every return to the screen, so a completed purchase shows its
        // points once the user comes back.
        new PointListTask().execute();
        // Static flag that is true only between onResume and onPause of this screen.
        MainActivity.skipRefresh = true;

        // The purchase query's result is not used.
        if (billingClient != null) {
            billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        }
    }

    /**
     * Receives every billing-flow outcome: response code 0 (OK) walks the purchases, 1 (user
     * cancelled) and any other code dismiss the progress dialog and show a toast.
     */
    public final PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.getResponseCode() == 0 && purchases != null) {
                for (Purchase purchase : purchases) {
                    final String productID;
                    final String orderId;
                    final String originalJson;
                    final String signature;
                    final String developerPayload;
                    final String purchaseToken;
                    PointBuy3 activity = PointBuy3.this;
                    int purchaseState = purchase.getPurchaseState();
                    // State 1 is PURCHASED in the billing library; only these are consumed and
                    // reported.
                    if(purchaseState == 1) {
                        // Only the first SKU of the purchase is used to look up the product.
                        productID = purchase.getSkus().get(0);
                        orderId = purchase.getOrderId();
                        originalJson = purchase.getOriginalJson();
                        signature = purchase.getSignature();
                        developerPayload = purchase.getDeveloperPayload();
                        purchaseToken = purchase.getPurchaseToken();
                        Product getProduct = null;
                        // Linear search by SKU; a SKU absent from products leaves getProduct null
                        // and the purchase is skipped without consuming or reporting it.
                        for (PointBuy3.Product items : activity.products) {
                            if (items.productCode.equals(productID)) {
                                getProduct = items;
                                break;
                            }
                        }
                        if(getProduct == null) {
                            continue;
                        }
                        final String purchaseToken1 = purchase.getPurchaseToken();

                        // Consume the purchase, then report it to the server
                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken1).build();
                        PointBuyResultCallback callBack = new PointBuyResultCallback(activity);
                        // The server report below starts right after this call and does not wait
                        // for the consume callback.
                        activity.billingClient.consumeAsync(consumeParams, callBack);
                        // The seven arguments must stay in this order, since GooglePurchaseTask
                        // reads them by position; the last one fills debug_mode with an empty
                        // string.
                        newPurchaseTask(getProduct).execute(productID, orderId, originalJson, signature, purchaseToken, developerPayload, "");
                        continue;
                    }
                    // State 2 is PENDING; points are not reported here, the dialog tells the user
                    // the payment awaits review and to check the balance later.
                    if(purchaseState == 2) {
                        activity.paying = false;
                        if (activity.progressDialog != null)
                            activity.progressDialog.dismiss();
                        new AlertDialog.Builder(PointBuy3.context).setTitle(R.string.infor)
                                .setMessage("구매가 즉시 승인되지 못하고 구글에 의해 보류 상태로 처리 되었습니다.\n구글에서 추가 검토후 승인 또는 환불 처리되니 잠시후 포인트 내역을 확인해 주세요.")
                                .setPositiveButton(R.string.confirm, new PointBuyEmptyListener(activity)).show();
                    }
                }
            } else if (billingResult.getResponseCode() == 1) {
                // This branch leaves paying as it was.
                if (progressDialog != null)
                    progressDialog.dismiss();
                AppUtil.showToast(activity, "사용자에 의해 결제가 취소 되었습니다.");
            } else {
                if (progressDialog != null)
                    progressDialog.dismiss();
                AppUtil.showToast(activity, "결제 처리중 오류가 발생 하였습니다.");
            }
        }
    };

    /**
     * Static entry point used by all six tap handlers; it sets paying before any server call so
     * Back asks for confirmation from this moment.
     */
    public static void startPurchase(PointBuy3 purchase, Product product) {
        purchase.paying = true;
        AppUtil.prepare(context);
        // A null product shows an alert without starting a task, though paying has already been
        // set to true.
        if (product == null) {
            AppUtil.showAlert(purchase, purchase.getString(R.string.not_product));
        } else {
            purchase.newPrePurchaseTask(product).execute();
        }
    }

    // Registers the order on the server, then launches the Google Play purchase flow
    public class GooglePrePurchaseTask extends AsyncTask<String, Void, String> {
        /**
         * Reference held for listener constructors that need the outer activity.
         */
        public final PointBuy3 activity = PointBuy3.this;
        public int success;
        public String message;
        public final Product product;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable progress dialog that stays up through the server call and the billing
            // flow until a later step dismisses it.
            progressDialog = ProgressDialog.show(PointBuy3.this, "", getString(R.string.pay_ing), false, false);
        }

        @Override
        protected String doInBackground(String... strings) {
            // User id and uuid come from AppUtil preferences and are sent with every request of
            // this screen.
            String userSno = AppUtil.getPref(context, "user_sno");
            String userUuid = AppUtil.getPref(context, "user_uuid");

            String productMoney = product.money;
            String productPoint = product.point;
            String productName = product.title;

            HashMap<String, String> postData = new HashMap<String, String>();

            // Posts the product's own table values; pay_method "G" and the fixed device and app
            // codes are constants sent to the server as they are.
            postData.put("product_code", product.productCode);
            postData.put("product_money", productMoney);
            postData.put("product_point", productPoint);
            postData.put("product_name", productName);
            postData.put("user_sno", userSno);
            postData.put("user_uuid", userUuid);
            postData.put("pay_method", "G");
            postData.put("user_device", "A");
            postData.put("user_app", "HT1");

            String getApiUrl = "https://billing.sample-chat.example/chat/payment_google_pre.php";
            response = AppUtil.postJson(getApiUrl, postData);

            // A JSON error after success is read leaves the remaining fields at their previous
            // values, e.g. orderNo still empty, which keeps the flow from launching.
            if (response != null) {
                try {
                    success = response.getInt("success");
                    message = response.getString("message");
                    // Written to the shared activity field so onPostExecute and the saved
                    // preference use the same value.
                    orderNo = response.getString("order_no");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // No response: a toast and the dialog closes; paying stays true.
            if (response == null) {
                AppUtil.showToast(PointBuy3.this, getString(R.string.internet_nogood));
                if (progressDialog != null)
                    progressDialog.dismiss();
            } else {
                String skusString = "";
                // The billing flow starts only when the server returns success 1 and a non-empty
                // order number.
                if (success == 1 && !orderNo.equals("")) {
                    // The order number is saved under "prefOrder" in the private "chat_pay"
                    // preferences; commit writes it synchronously before billing begins.
                    SharedPreferences.Editor prefsPut = getSharedPreferences("chat_pay", MODE_PRIVATE).edit();
                    prefsPut.putString("prefOrder", orderNo);
                    prefsPut.commit();

                    SkuDetails skuDetails = product.skuDetails;
                    // Without SkuDetails on the product no flow can be built, so an error dialog
                    // is shown and its listener takes care of the progress dialog.
                    if (skuDetails == null) {
                        new AlertDialog.Builder(PointBuy3.context).setTitle(R.string.infor).setMessage("결제 처리중 오류가 발생 하였습니다.").setPositiveButton(R.string.confirm, new PointBuyProgressDismissListener(PointBuy3.this)).show();
                    } else {
                        // The flow parameters carry just the one SKU.
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                        // The outcome of the purchase comes back through purchaseListener; a
                        // failure to launch is posted there too.
                        BillingResult billingResult = billingClient.launchBillingFlow(PointBuy3.this, billingFlowParams);
                        // The response code is read and not acted on.
                        int resultCode = billingResult.getResponseCode();
                    }
                } else {
                    // An empty server message is replaced by the generic R.string.http_error text
                    // before the failure dialog is shown.
                    if (message.equals("")) {
                        message = getString(R.string.http_error);
                    }
                    new AlertDialog.Builder(PointBuy3.context, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(message).setPositiveButton(R.string.confirm, new PointBuyProgressClickListener(this)).show();
                }
            }
        }

        /**
         * Each task is bound to one product, whose money, point and title are posted.
         */
        public GooglePrePurchaseTask(Product product) {
            this.product = product;
        }
    }

    // Sends the completed Google Play purchase to the server
    public class GooglePurchaseTask extends AsyncTask<String, Void, String> {
        public final PointBuy3 activity = PointBuy3.this;
        public int success;
        public String message;
        public final Product product;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String userSno = AppUtil.getPref(context, "user_sno");
            String userUuid = AppUtil.getPref(context, "user_uuid");

            // Positions match the newPurchaseTask(...).execute call in onPurchasesUpdated: SKU,
            // order id, purchase JSON, signature, token, payload, debug flag.
            String productCode = strings[0];
            String productOrder = strings[1];
            String productJson = strings[2];
            String productSignature = strings[3];
            String payToken = strings[4];
            String payPayolad = strings[5];
            String debugMode = strings[6];

            // Amount, points and name come from the matched Product, while the code posted below
            // is the SKU received from Play.
            String productMoney = product.money;
            String productPoint = product.point;
            String productName = product.title;

            HashMap<String, String> postData = new HashMap<String, String>();

            postData.put("product_code", productCode);
            postData.put("product_order", productOrder);
            postData.put("product_json", productJson);
            postData.put("product_signature", productSignature);

            postData.put("order_no", "");
            postData.put("pay_token", payToken);
            postData.put("pay_payolad", payPayolad);
            postData.put("debug_mode", debugMode);

            postData.put("product_money", productMoney);
            postData.put("product_point", productPoint);
            postData.put("product_name", productName);

            postData.put("user_sno", userSno);
            postData.put("user_uuid", userUuid);
            postData.put("user_device", "A");
            postData.put("user_app", "HT1");

            String getApiUrl = "https://billing.sample-chat.example/chat/payment_google_new.php";
            // Reports the purchase JSON and signature so the server can credit points; the result
            // is read back from success and message.
            response = AppUtil.postJson(getApiUrl, postData);

            if (response != null) {
                try {
                    success = response.getInt("success");
                    message = response.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Closes the dialog opened by GooglePrePurchaseTask before the outcome is shown.
            if (progressDialog != null)
                progressDialog.dismiss();
            // With no response, paying stays true and only a connection toast appears.
            if (response == null) {
                AppUtil.showToast(PointBuy3.this, getString(R.string.internet_nogood));
            } else {
                // Any server answer ends the payment state, whether it reports success or failure.
                paying = false;
                if (success == 1) {
                    // Success dialog cannot be dismissed by Back; its confirm goes through
                    // PointBuyFinishListener2.
                    new AlertDialog.Builder(PointBuy3.context, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.pay_ok).setCancelable(false).setMessage(message).setPositiveButton(R.string.confirm, new PointBuyFinishListener2(this)).show();
                } else {
                    new AlertDialog.Builder(PointBuy3.context, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.pay_fail).setMessage(message).setPositiveButton(R.string.confirm, new PointBuyEmptyListenerTwo(this)).show();
                }
            }
        }

        public GooglePurchaseTask(Product product) {
            this.product = product;
        }
    }

    // Loads the user's current point balance
    public class PointListTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Loading dialog stays up until onPostExecute dismisses it, even when the request
            // fails.
            loadingDialog = LoadingDialog.showLoading(PointBuy3.this, true);
        }
        @Override
        protected String doInBackground(String... strings) {
            String sno = AppUtil.getPref(context, "user_sno");
            String uuid = AppUtil.getPref(context, "user_uuid");

            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("user_sno", sno);
            postData.put("user_uuid", uuid);
            postData.put("user_device", "A");
            postData.put("user_app", "HT1");

            String getApiUrl = "https://billing.sample-chat.example/chat/point_list.php";

            // Overwrites the shared response field used by the purchase tasks as well.
            response = AppUtil.postJson(getApiUrl, postData);
            if (response != null) {
                try {
                    listResult = response.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            if (response == null) {
                AppUtil.showToast(PointBuy3.this, getString(R.string.internet_nogood));
            } else {
                // The balance is shown only for success 1; any other value leaves the old text in
                // pointText.
                if (listResult == 1) {
                    try {
                        int point = response.getInt("point_all");
                        // US number format groups thousands with commas, so 12345 is shown as
                        // "12,345"; the same value is cached as "user_point".
                        pointText.setText(NumberFormat.getNumberInstance(Locale.US).format(point));
                        AppUtil.putPrefInt(PointBuy3.context, "user_point", point);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // Loads the payment notice; without another store configured, PointBuy is opened instead
    public class NoticeTask extends AsyncTask<String, Void, String> {
        public final PointBuy3 activity = PointBuy3.this;
        /**
         * Empty string from the server means no other store is configured; null if the request
         * failed before this key was read.
         */
        public String otherStore;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... strings) {
            String sno = AppUtil.getPref(context, "user_sno");
            String uuid = AppUtil.getPref(context, "user_uuid");

            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("user_sno", sno);
            postData.put("user_uuid", uuid);
            postData.put("user_sex", AppUtil.getPref(context, "user_sex"));
            postData.put("user_device", "A");
            postData.put("user_app", "HT1");

            // The notice is kept in its own field, separate from response, so it does not
            // overwrite the balance or purchase results.
            notice = AppUtil.postJson("https://billing.sample-chat.example/chat/bill_notice.php", postData);
            // Each key is read in order; a missing key stops the reads there and later fields keep
            // their previous values.
            if (notice != null) {
                try {
                    notice.getInt("success");
                    message = notice.getString("message");
                    backColor = notice.getString("backColor");
                    linkUrl = notice.getString("linkUrl");
                    viewOk = notice.getBoolean("viewOk");
                    noticeTitle = notice.getString("title");
                    otherStore = notice.getString("otherStore");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            if (notice != null) {
                // When no other store is configured, the plain PointBuy screen replaces this one
                // and this activity finishes.
                // PointBuy itself stays put, or it would open and finish itself in a loop.
                if(otherStore.equals("") && !(PointBuy3.this instanceof PointBuy)) {
                    Intent intent = new Intent(context, PointBuy.class);
                    startActivity(intent);
                    finish();
                } else {
                    // The notice panel stays hidden unless the server sets viewOk.
                    if (viewOk) {
                        noticeLayout.setVisibility(View.VISIBLE);
                        // backColor must be in a format Color.parseColor accepts, such as
                        // "#RRGGBB", or the call throws IllegalArgumentException.
                        noticeLayout.setBackgroundColor(Color.parseColor(backColor));
                        noticeText.setText(Html.fromHtml(message));

                        // The panel becomes tappable only when a link is given; UrlClickListener
                        // receives this task to reach its fields.
                        if (!linkUrl.equals("")) {
                            noticeLayout.setOnClickListener(new UrlClickListener(this));
                        }
                    }
                }
            }
        }
    }

    // PointBuy, the plain purchase screen, hands out its own tasks through these three.
    public NoticeTask newNoticeTask() {
        return new NoticeTask();
    }

    public GooglePrePurchaseTask newPrePurchaseTask(Product product) {
        return new GooglePrePurchaseTask(product);
    }

    public GooglePurchaseTask newPurchaseTask(Product product) {
        return new GooglePurchaseTask(product);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the flag set in onResume so it stays true only while this screen is in front.
        MainActivity.skipRefresh = false;
    }

    @Override
    public void onBackPressed() {
        // While a payment is in progress, Back asks for confirmation: exit finishes the activity,
        // the other button does nothing and keeps the screen.
        if (paying) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PointBuy3.this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle(R.string.confirm);
            builder.setMessage(R.string.exit_bill);
            builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                }
            }).setNegativeButton(R.string.bill_ahead, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the progress dialog from outliving the activity's window; clearing
        // the field prevents a second dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Uses the application context rather than the activity.
        AppUtil.release(getApplicationContext());
    }

    /**
     * One purchasable pack; all numbers are kept as strings as parsed from the table and are
     * posted to the server in that form.
     */
    public class Product {
        public String productCode;
        public String title;
        public String money;
        public String point;
        /**
         * Needed to launch the billing flow; when it is null, GooglePrePurchaseTask shows an error
         * instead.
         */
        public SkuDetails skuDetails;

        Product() {
        }
    }
}
