package app.chat.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import me.calrivik.chat.R;
import me.calrivik.chat.activity.PointBuy3;

import app.chat.util.AppUtil;

// 점수 구매 확인 버튼 처리
public class PointBuyDialogListener implements DialogInterface.OnClickListener {
    public final PointFragment.ListenerOwnerA owner;
    public PointBuyDialogListener(PointFragment.ListenerOwnerA owner){this.owner=owner;}
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only a Google login may buy points. Any other login gets an info dialog instead of the
        // PointBuy3 screen.
        if (AppUtil.isGoogleLogin(PointFragment.appContext)) {
            Intent intent=new Intent(owner.fragment.i(), PointBuy3.class);
            owner.fragment.h0(intent);
        }
        else {
            new AlertDialog.Builder(owner.fragment.i(), AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.infor)
                    .setMessage(R.string.info_google)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        // Confirm only closes the dialog; nothing else runs.
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
        }
    }
}
