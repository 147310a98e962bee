package app.chat.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import app.chat.util.AppUtil;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.PointBuy3;

/**
 * 포인트 구매 선택시 호출되는 이벤트
 */

public class PointBuyClickListener implements DialogInterface.OnClickListener {
    public final TalkWriteFragment.SendTalkTask holder;

    public PointBuyClickListener(TalkWriteFragment.SendTalkTask holder) {
        this.holder = holder;
    }
    /**
     * The purchase screen is started from the fragment that owns the send task, so that fragment
     * must still be attached.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The purchase screen opens only when AppUtil reports Google as installed. In every other
        // case the user sees the info_google notice.
        if (AppUtil.isGoogleInstalled(TalkWriteFragment.appContext)) { // 구글플레이가 있는 경우 결제창 출력
            if (AppUtil.isGoogleInstalled(TalkWriteFragment.appContext)) {
                Intent intent = new Intent(holder.owner.getActivity(), PointBuy3.class);
                holder.owner.startActivity(intent);
            } else { // 아무것도 없는 경우 - 마켓을 실행할수 없음
                new AlertDialog.Builder(holder.owner.getActivity(), 3)
                        .setTitle(R.string.infor)
                        .setMessage(R.string.info_google)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        } else {
            // Without Google, only the notice appears, and its confirm button just closes it. No
            // purchase screen opens.
            new AlertDialog.Builder(holder.owner.getActivity(), 3)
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
