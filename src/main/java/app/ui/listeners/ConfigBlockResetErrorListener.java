/*
 * Dialog button handler for a BlockResetTask whose click does nothing; the task argument is
 * ignored and not stored.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ConfigActivity;

public class ConfigBlockResetErrorListener implements DialogInterface.OnClickListener {
    public ConfigBlockResetErrorListener(ConfigActivity.BlockResetTask blockResetTask) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
