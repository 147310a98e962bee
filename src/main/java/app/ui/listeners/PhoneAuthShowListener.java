/*
 * Dialog button handler reached through PhoneNumber's SendCallTask. It reveals the auth and save
 * layouts, disables neverCheckBox and puts focus on authInput, so the user can type the code.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.view.View;

import me.calrivik.chat.activity.PhoneNumber;

// =======================================================================
// 클래스명 : PhoneAuthShowListener
// 기능설명 : shows the auth input and moves focus to it
// =======================================================================
public class PhoneAuthShowListener implements DialogInterface.OnClickListener {

    public final PhoneNumber.SendCallTask owner;

    public PhoneAuthShowListener(PhoneNumber.SendCallTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The checkbox is locked once the auth step has been shown.
        owner.activity.neverCheckBox.setEnabled(false);
        owner.activity.authLayout.setVisibility(View.VISIBLE);
        owner.activity.saveLayout.setVisibility(View.VISIBLE);
        owner.activity.authInput.requestFocus();
    }
}
