/*
 * Click handler that asks the user to confirm removing the photo attached in the chat screen.
 * Choosing delete hides photoLayout and sets photoBitmap to null. Cancel does nothing, so both
 * stay as they were.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import me.calrivik.chat.R;
import me.calrivik.chat.activity.ChatActivity;

public class ChatDeletePhotoListener implements View.OnClickListener {
    public final ChatActivity activity;

    public ChatDeletePhotoListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The dialog is built on the static ChatActivity.appContext, not on the activity held by
        // this listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.appContext, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.str_del_confirm);
        builder.setMessage(R.string.str_del_photo);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The view is hidden and the bitmap reference is dropped together, so the layout
                // and the field agree that no photo is attached.
                activity.photoLayout.setVisibility(View.GONE);
                activity.photoBitmap = null;
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }
}
