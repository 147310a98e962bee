/*
 * Builds and shows the chat attachment menu when its view is clicked. The menu is a titleless
 * dialog with gallery, camera and video rows, and each row gets its own listener bound to the same
 * ChatActivity. The video row is hidden for partner numbers under 100. The dialog is stored in the
 * activity's shared alertDialog field before it is shown.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import common.text.TextUtil;

import me.calrivik.chat.R;
import me.calrivik.chat.activity.ChatActivity;

public class AttachMenuListener implements View.OnClickListener {
    public final ChatActivity activity;

    public AttachMenuListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        //사진 선택 방법에 대한 다이얼로그
        LinearLayout layout = (LinearLayout) View.inflate(ChatActivity.appContext, R.layout.custom_dialog_chat, null);

        // 채팅에 사용되는 Gallery
        LinearLayout layGallery = (LinearLayout) layout.findViewById(R.id.layGallery);
        layGallery.setOnClickListener(new ChatGalleryClickListener(activity));

        // 채팅에 사용되는 Camera
        LinearLayout layCamera = (LinearLayout) layout.findViewById(R.id.layCamera);
        layCamera.setOnClickListener(new ChatCameraClickListener(activity));

        // 채팅에 사용되는 Video
        LinearLayout layVideo = (LinearLayout) layout.findViewById(R.id.layVideo);
        layVideo.setOnClickListener(new ChatVideoClickListener(activity));

        if (Integer.valueOf(activity.intentInfo.getString("gcm_fuser_sno")) < 100) {
            // 상대 회원번호가 100 미만이면 영상 메뉴를 숨김
            layVideo.setVisibility(View.GONE);
        }

        activity.alertDialog = new Dialog(ChatActivity.appContext);
        activity.alertDialog.setCancelable(true);
        // requestWindowFeature has to run before setContentView, because Android rejects feature
        // requests once content is set.
        activity.alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextUtil.setWindowBackground(0, activity.alertDialog.getWindow());
        activity.alertDialog.setContentView(layout);
        activity.alertDialog.show();
        // requestPermissions exists only from API 23, so older devices skip it. The request, with
        // code 121, is made every time the menu opens, right after the dialog appears.
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(ChatActivity.permissions, 121);
        }
    }
}
