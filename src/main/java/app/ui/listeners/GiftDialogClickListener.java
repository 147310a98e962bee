/*
 * Opens the gift dialog for the chat partner when clicked, but only if the partner number from the
 * activity's intent info is 100 or more; below that the click does nothing. The dialog's message
 * field is handed to the add, reset and confirm listeners, and the left button goes to
 * DismissChatDialogListener. A point summary built from string resources and the stored user_point
 * balance is rendered as HTML. The finished dialog replaces the activity's shared alertDialog
 * before it is shown.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import common.text.TextUtil;
import common.util.AppUtil;

import me.calrivik.chat.R;
import me.calrivik.chat.activity.ChatActivity;

public class GiftDialogClickListener implements View.OnClickListener {
    public final ChatActivity activity;

    public GiftDialogClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (Integer.valueOf(activity.intentInfo.getString("gcm_fuser_sno")) >= 100) {
            // 선물하기 다이얼로그
            LinearLayout layout = (LinearLayout) View.inflate(ChatActivity.appContext, R.layout.custom_dialog_gift, null);

            // edtMessage is the one field that the btnMan, btnChon, btnReset and bt_right
            // listeners are all built with.
            final EditText edtMessage = (EditText) layout.findViewById(R.id.edtMessage);
            final TextView txtPoint = (TextView) layout.findViewById(R.id.txtPoint);
            final Button bt_left = (Button) layout.findViewById(R.id.bt_left);
            final Button bt_right = (Button) layout.findViewById(R.id.bt_right);

            final Button btnMan = (Button) layout.findViewById(R.id.btnMan);
            final Button btnChon = (Button) layout.findViewById(R.id.btnChon);
            final Button btnReset = (Button) layout.findViewById(R.id.btnReset2);

            edtMessage.setOnClickListener(new ChatActivityShareListener(activity));
            btnMan.setOnClickListener(new ChatActivityAdd10000Listener(activity, edtMessage));
            btnChon.setOnClickListener(new ChatActivityAdd1000Listener(activity, edtMessage));
            btnReset.setOnClickListener(new ChatActivityResetAmountListener(activity, edtMessage));

            bt_left.setOnClickListener(new DismissChatDialogListener(activity));
            bt_right.setOnClickListener(new ChatPointCheckListener(activity, edtMessage));

            // The all-# pattern only adds grouping commas: 1234567 points show as "1,234,567", and
            // 12000 as "12,000".
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            String yourFormattedString = formatter.format(AppUtil.getPrefInt(ChatActivity.appContext, "user_point"));

            // The text is HTML: a <br> splits the two bullet lines, and the balance sits in a bold
            // colored font tag, which Html.fromHtml turns into styled spans.
            String pointText = TextUtil.builder("* ").append(activity.getResources().getString(R.string.point_1000)).append("<br>").append("* ").append(activity.getResources().getString(R.string.info_26)).append(" <font color='#12988D'><b>").append(yourFormattedString).append("</b></font> ").append(activity.getResources().getString(R.string.info_27)).toString();
            txtPoint.setText(Html.fromHtml(pointText));

            // 위에 커스텀으로 작성한 레이아웃을 보여주기 위한 다이얼로그 생성
            activity.alertDialog = new Dialog(ChatActivity.appContext);
            activity.alertDialog.setCancelable(true);
            // As in the attachment menu, the title feature is dropped before setContentView, which
            // is the order Android requires.
            activity.alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            TextUtil.setWindowBackground(0, activity.alertDialog.getWindow());
            activity.alertDialog.setContentView(layout);
            activity.alertDialog.show();
        }
    }
}
