/*
 * Dialog button handler for a BlockResetTask that, on click, finishes the config activity reached
 * through the task's outer field.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.ConfigActivity;

public class ConfigCloseListener implements DialogInterface.OnClickListener {

    public final ConfigActivity.BlockResetTask owner;

    public ConfigCloseListener(ConfigActivity.BlockResetTask _owner) {
        owner = _owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.outer.finish();
    }
}
