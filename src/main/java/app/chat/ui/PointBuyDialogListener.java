/*
 * Handles the confirm button of a send task's point-purchase dialog. When AppUtil.isGoogleLogin
 * reports true, it opens the PointBuy3 screen from the owner task's fragment. Otherwise it shows a
 * notice dialog whose single button only closes it.
 */
package app.chat.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import me.calrivik.chat.R;
import me.calrivik.chat.activity.PointBuy3;

import common.util.AppUtil;

// 점수 구매 확인 버튼 처리
public class PointBuyDialogListener implements DialogInterface.OnClickListener {
    public final UserGridFragment.SendMessageTask owner;
    public PointBuyDialogListener(UserGridFragment.SendMessageTask owner){this.owner=owner;}
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The login check uses the static UserGridFragment.appContext. The intent and the notice
        // dialog are built from the owner fragment's activity.
        if (AppUtil.isGoogleLogin(UserGridFragment.appContext)) {
            Intent intent=new Intent(owner.fragment.getActivity(), PointBuy3.class);
            owner.fragment.startActivity(intent);
        }
        else {
            new AlertDialog.Builder(owner.fragment.getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.infor)
                    .setMessage(R.string.info_google)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        // Empty handler: pressing the button just dismisses the notice.
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();
        }
    }
}
