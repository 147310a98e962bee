/*
 * Dialog button handler for a ProfileOutTask. On click it finishes the config activity through the
 * task's outer field, then finishes the main activity through the static MainActivity.mainActivity
 * reference.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.activity.ConfigActivity;

public class ConfigFinishListener implements DialogInterface.OnClickListener {
    public final ConfigActivity.ProfileOutTask owner;

    public ConfigFinishListener(ConfigActivity.ProfileOutTask _owner) {
        owner = _owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.outer.finish();
        MainActivity.mainActivity.finish();
    }
}
