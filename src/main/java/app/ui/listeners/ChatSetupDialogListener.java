/*
 * Builds and shows the chat settings popup when its view is clicked. It inflates
 * custom_dialog_setup and wires four rows to their listeners: friend toggle, block, report and
 * delete. It then puts the layout in a titleless Dialog stored in activity.alertDialog, where
 * handlers such as DismissChatDialogListener can reach it to close it.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import common.text.TextUtil;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.ChatActivity;

public class ChatSetupDialogListener implements View.OnClickListener {
    public final ChatActivity activity;

    public ChatSetupDialogListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        LinearLayout dialog_layout = (LinearLayout) View.inflate(ChatActivity.appContext, R.layout.custom_dialog_setup, null);
        LinearLayout layFriend = (LinearLayout) dialog_layout.findViewById(R.id.layFriend);
        layFriend.setOnClickListener(new ChatFriendToggleClickListener(activity));
        LinearLayout layBlock = (LinearLayout) dialog_layout.findViewById(R.id.layBlock);
        layBlock.setOnClickListener(new ChatBlockClickListener(activity));
        LinearLayout layPolice = (LinearLayout) dialog_layout.findViewById(R.id.layPolice);
        layPolice.setOnClickListener(new ChatPoliceReportClickListener(activity));
        LinearLayout layDelBang = (LinearLayout) dialog_layout.findViewById(R.id.layDelBang);
        layDelBang.setOnClickListener(new ChatDeleteClickListener(activity));

        // Each click creates a new Dialog and overwrites the field; any earlier dialog is not
        // dismissed here.
        activity.alertDialog = new Dialog(ChatActivity.appContext);
        activity.alertDialog.setCancelable(true);
        // Window features must be requested before setContentView, or Android throws an
        // AndroidRuntimeException, so this order has to stay.
        activity.alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextUtil.setWindowOption(0, activity.alertDialog.getWindow());
        activity.alertDialog.setContentView(dialog_layout);
        activity.alertDialog.show();

    }
}
