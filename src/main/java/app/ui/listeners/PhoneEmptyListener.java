/*
 * Dialog button handler that does nothing on click, so the dialog only closes; the SendAuthTask
 * passed to the constructor is not kept.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import me.calrivik.chat.activity.PhoneNumber;

// =======================================================================
// 클래스명 : PhoneEmptyListener
// 기능설명 : does nothing when clicked
// =======================================================================
public class PhoneEmptyListener implements DialogInterface.OnClickListener {

    public PhoneEmptyListener(PhoneNumber.SendAuthTask owner) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
