/*
 * Handles a choice to buy points from a dialog raised by the talk send, video send or friend
 * message task. With Google Play installed it opens the PointBuy3 screen; otherwise it shows an
 * information dialog about Google. Each constructor keeps only the task's owner fragment, which
 * supplies the activity for the check, the intent and the dialogs.
 */
package app.chat.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import common.util.AppUtil;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.PointBuy3;

/**
 * 포인트 구매 선택시 호출되는 이벤트
 */

public class PointBuyClickListener implements DialogInterface.OnClickListener {
    /**
     * Storing just the fragment lets one listener serve all three task types the same way.
     */
    public final Fragment owner;

    public PointBuyClickListener(ChatFragment.SendTalkTask holder) {
        this.owner = holder.owner;
    }

    public PointBuyClickListener(ChatFragment.SendVideoTask holder) {
        this.owner = holder.owner;
    }

    public PointBuyClickListener(FriendListFragment.SendMessageTask holder) {
        this.owner = holder.owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AppUtil.isGoogleInstalled(owner.getActivity())) { // 구글플레이가 있는 경우 결제창 출력
            if (AppUtil.isGoogleInstalled(owner.getActivity())) {
                // The purchase screen is started from the fragment, so it opens over the current
                // activity.
                Intent intent = new Intent(owner.getActivity(), PointBuy3.class);
                owner.startActivity(intent);
            } else { // 아무것도 없는 경우 - 마켓을 실행할수 없음
                new AlertDialog.Builder(owner.getActivity(), 3)
                        .setTitle(R.string.infor)
                        .setMessage(R.string.info_google)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        } else {
            // Without Google Play no purchase screen is opened; the user only sees this notice,
            // whose confirm button has no action of its own.
            new AlertDialog.Builder(owner.getActivity(), 3)
                    .setTitle(R.string.infor)
                    .setMessage(R.string.info_google)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }
    }
}
