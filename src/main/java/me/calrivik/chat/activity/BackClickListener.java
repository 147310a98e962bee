/*
 * Closes the TalkWriteNew activity it was built with, through finish, whenever its attached view
 * is clicked.
 */
package me.calrivik.chat.activity;

import android.view.View;

public class BackClickListener implements View.OnClickListener {
    public final TalkWriteNew talk;

    public BackClickListener(TalkWriteNew twn) {
        this.talk = twn;
    }

    @Override
    public void onClick(View arg0) {
        this.talk.finish();
    }
}
