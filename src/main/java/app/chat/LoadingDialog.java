/*
 * Builds a title-less dialog whose only content is a ProgressBar on a transparent window, and
 * returns it already showing from any of four static factories that all end in show.
 */
package app.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/** The spinner shown while a server call runs. Each factory returns it already showing. */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, boolean cancelable) {
        super(context);
        // Must come before setContentView, because Android rejects a window feature request once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(cancelable);
    }

    public static LoadingDialog show(Context context, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(context, cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * create, showLoading and showDialog are aliases of show, so none of them returns a dialog
     * that is still hidden.
     */
    public static LoadingDialog create(Context context, boolean cancelable) { return show(context, cancelable); }
    public static LoadingDialog showLoading(Context context, boolean cancelable) { return show(context, cancelable); }
    public static LoadingDialog showDialog(Context context, boolean cancelable) { return show(context, cancelable); }
}
