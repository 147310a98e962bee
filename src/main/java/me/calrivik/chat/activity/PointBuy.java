package me.calrivik.chat.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import app.ui.listeners.LinkClickListener;
import app.ui.listeners.PointBuyFinishListener;
import app.ui.listeners.PointBuyNoOpListener2;
import app.ui.listeners.PointBuyProgressListener;

import me.calrivik.chat.R;

/**
 * The plain purchase screen, opened by PointBuy3 when bill_notice.php names no other store. It
 * sells the same products through the same billing client and endpoints; only its tasks' dialog
 * buttons and the notice link go through its own listeners.
 */
public class PointBuy extends PointBuy3 {
    public static Context instance;
    public String noticeLinkUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public PointBuy3.NoticeTask newNoticeTask() {
        return new NoticeTask();
    }

    @Override
    public GooglePrePurchaseTask newPrePurchaseTask(Product product) {
        return new PointBuyInnerB(product);
    }

    @Override
    public GooglePurchaseTask newPurchaseTask(Product product) {
        return new PointBuyInnerA(product);
    }

    // Reports the purchase; success closes the screen, failure only the dialog.
    public class PointBuyInnerA extends GooglePurchaseTask {
        public final PointBuy outer = PointBuy.this;

        public PointBuyInnerA(Product product) {
            super(product);
        }

        @Override
        protected void onPostExecute(String result) {
            if (response == null) {
                super.onPostExecute(result);
                return;
            }
            if (progressDialog != null)
                progressDialog.dismiss();
            paying = false;
            if (success == 1) {
                new AlertDialog.Builder(PointBuy.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.pay_ok).setCancelable(false).setMessage(message).setPositiveButton(R.string.confirm, new PointBuyFinishListener(this)).show();
            } else {
                new AlertDialog.Builder(PointBuy.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.pay_fail).setMessage(message).setPositiveButton(R.string.confirm, new PointBuyNoOpListener2(this)).show();
            }
        }
    }

    // Pre-orders the product; a refusal shows the server's message and drops the progress dialog.
    public class PointBuyInnerB extends GooglePrePurchaseTask {
        public final PointBuy outer = PointBuy.this;

        public PointBuyInnerB(Product product) {
            super(product);
        }

        @Override
        protected void onPostExecute(String result) {
            if (response == null || (success == 1 && !orderNo.equals(""))) {
                super.onPostExecute(result);
                return;
            }
            if (message == null || message.equals("")) {
                message = getString(R.string.http_error);
            }
            new AlertDialog.Builder(PointBuy.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.infor).setMessage(message).setPositiveButton(R.string.confirm, new PointBuyProgressListener(this)).show();
        }
    }

    // Loads the notice as PointBuy3 does; its link goes through LinkClickListener.
    public class NoticeTask extends PointBuy3.NoticeTask {
        public final PointBuy pointBuy = PointBuy.this;

        @Override
        protected void onPostExecute(String result) {
            noticeLinkUrl = linkUrl;
            super.onPostExecute(result);
            if (noticeLayout.hasOnClickListeners()) {
                noticeLayout.setOnClickListener(new LinkClickListener(this));
            }
        }
    }
}
