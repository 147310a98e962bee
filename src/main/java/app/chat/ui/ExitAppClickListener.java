/*
 * Dialog button action that exits the app through AppUtil with BangFragment's shared context, then
 * finishes the main activity held in a static field.
 */
package app.chat.ui;

import android.content.DialogInterface;

import common.util.AppUtil;
import me.calrivik.chat.MainActivity;

public class ExitAppClickListener implements DialogInterface.OnClickListener {
    public ExitAppClickListener(BangFragment.BangListTask holder) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtil.exitApp(BangFragment.appContext);
        MainActivity.mainActivity.finish();
    }
}
