/*
 * Handles a point-purchase confirm button for any Fragment. A user for whom AppUtil.isGoogleLogin
 * is true is sent to the PointBuy3 screen. Anyone else gets a notice dialog whose only button
 * closes it.
 */
package app.chat.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.calrivik.chat.R;
import me.calrivik.chat.activity.PointBuy3;

import common.util.AppUtil;

// 점수 구매 확인 버튼 처리
public class PointBuyDialogListener2 implements DialogInterface.OnClickListener {
    public final Fragment fragment;
    public PointBuyDialogListener2(Fragment fragment){this.fragment=fragment;}
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The login check, the intent and the dialog all use fragment.getActivity(), so the
        // fragment has to be attached to an activity when the button is pressed.
        if (AppUtil.isGoogleLogin(fragment.getActivity())) {
            Intent intent=new Intent(fragment.getActivity(), PointBuy3.class);
            fragment.startActivity(intent);
        }
        else {
            new AlertDialog.Builder(fragment.getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.infor)
                    .setMessage(R.string.info_google)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        // Empty handler: the button only dismisses the notice.
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
        }
    }
}
