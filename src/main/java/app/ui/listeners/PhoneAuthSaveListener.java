/*
 * Dialog button handler reached through PhoneNumber's SendAuthTask: it stores the activity's phone
 * value in the user_auth preference, then closes the PhoneNumber screen.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import common.util.AppUtil;
import me.calrivik.chat.activity.PhoneNumber;

// =======================================================================
// 클래스명 : PhoneAuthSaveListener
// 기능설명 : saves the auth value and closes the screen
// =======================================================================
public class PhoneAuthSaveListener implements DialogInterface.OnClickListener {

    public final PhoneNumber.SendAuthTask owner;

    public PhoneAuthSaveListener(PhoneNumber.SendAuthTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtil.setPref(PhoneNumber.context, "user_auth", owner.activity.phone);
        owner.activity.finish();
    }
}
