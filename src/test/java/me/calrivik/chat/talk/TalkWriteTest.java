/*
 * Covers the two write screens reached from the talk tab. TalkWriteActivity is opened by
 * tabButton4 to edit the user's own talk, optionally with a gallery photo. TalkWriteNew is opened
 * from the list's write button to post a server-approved phrase or to request and delete phrases.
 * Each test opens MainActivity through openTab, takes the Intent it started, and builds the write
 * activity from that Intent by hand, because Robolectric only records started activities. The
 * checks read both the stub store and MainActivity.currentTag, which must be "talk" again after a
 * post even when the user tab was selected meanwhile.
 */
package me.calrivik.chat.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import app.chat.ui.TalkFragment;
import app.chat.ui.TalkListFragment;
import app.ui.listeners.TalkWriteActivity;
import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.TalkWriteNew;
import stubserver.Store;

/** Issue 6, jobs 7 and 8: editing my talk and posting an approved phrase. */
public class TalkWriteTest extends TalkBase {

    @Test
    public void myTalkIsPrefilledCheckedAndUploadedWithAGalleryPhoto() {
        Store.User me = registeredUser("Joy", "F");
        server.store.putTalk(me.sno, "talk", "Old words", "", "");
        TalkFragment talk = (TalkFragment) openTab(0);
        click(talk.tabButton4);
        Intent open = nextStarted();
        assertEquals(TalkWriteActivity.class.getName(), open.getComponent().getClassName());
        TalkWriteActivity write = Robolectric.buildActivity(TalkWriteActivity.class, open).setup().get();
        // The edit screen loads the user's current talk from the server and fills the content
        // field with it.
        idleUntil(() -> write.contentInput.getText().toString().equals("Old words"));

        write.contentInput.setText("x");
        click(write.submitButton);
        // A one-character text is refused with the send_2 message.
        assertEquals(write.getString(R.string.send_2), message(alertAfter(null)));

        // gallery pick: the app asks for an image and decodes what comes back
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The PNG bytes are registered for the content URI, so decoding the picked image succeeds
        // inside the activity.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(write.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        click(write.findViewById(R.id.btnEdit));
        // btnEdit shows a chooser dialog; item 0 starts the image pick for a result, and returning
        // the URI as its data sets hasPhoto.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(write).getNextStartedActivityForResult().intent;
        shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(write.hasPhoto);

        // Selecting the user tab while the write screen is open sets currentTag to "user", which
        // the post must switch back.
        main.get().findViewById(R.id.tab_1).performClick();
        assertEquals("user", MainActivity.currentTag);
        write.contentInput.setText("New words with a picture");
        click(write.submitButton);
        idleUntil(write::isFinishing);
        // A successful post finishes the screen with a success toast, and the server keeps both
        // the new text and a non-empty image path.
        assertEquals("등록 되었습니다.", ShadowToast.getTextOfLatestToast());
        Store.Talk saved = server.store.talkOf(me.sno, "talk");
        assertEquals("New words with a picture", saved.memo);
        assertFalse(saved.image.isEmpty());
        assertEquals("talk", MainActivity.currentTag);
    }

    private TalkWriteNew openPhraseScreen() {
        // The write button sits in the tab-0 list fragment, and the phrase screen must be started
        // with an empty bbs extra.
        TalkListFragment list = child(openTab(0), "tName5550", TalkListFragment.class);
        click(list.getView().findViewById(R.id.btnWrite));
        Intent open = nextStarted();
        assertEquals(TalkWriteNew.class.getName(), open.getComponent().getClassName());
        assertEquals("", open.getStringExtra("bbs"));
        TalkWriteNew write = Robolectric.buildActivity(TalkWriteNew.class, open).setup().get();
        // One child in listLayout and a built optionGroup mark the phrase list as loaded.
        idleUntil(() -> write.optionGroup != null && write.listLayout.getChildCount() == 1);
        return write;
    }

    @Test
    public void anApprovedPhraseIsPostedAndTheBoardReturns() {
        Store.User me = registeredUser("Kai", "M");
        Store.Permit ok = new Store.Permit();
        // seq++ hands the permit an sno no other store record uses, and ok "Y" marks the phrase as
        // approved.
        ok.sno = server.store.seq++;
        ok.user = me.sno;
        ok.memo = "Tea lovers, say hi";
        ok.ok = "Y";
        server.store.permits.add(ok);
        TalkWriteNew write = openPhraseScreen();
        main.get().findViewById(R.id.tab_1).performClick();
        // basic phrase, spinner, divider; then button, row and divider per saved phrase
        assertEquals(6, write.optionGroup.getChildCount());
        // The subject spinner lists the store's stock phrases in the same order.
        assertEquals(server.store.stockPhrases.size(), write.subjectSpinner.getCount());
        assertEquals(server.store.stockPhrases.get(0), write.subjectSpinner.getItemAtPosition(0));
        // optionButtons[1] selects the approved phrase, so submitting posts its memo as the user's
        // talk.
        click(write.optionButtons[1]);
        click(write.submitButton);
        idleUntil(write::isFinishing);
        assertEquals("Tea lovers, say hi", server.store.talkOf(me.sno, "talk").memo);
        assertEquals("talk", MainActivity.currentTag);
    }

    @Test
    public void aNewPhraseIsRequestedAndASavedOneDeleted() {
        Store.User me = registeredUser("Lea", "F");
        TalkWriteNew write = openPhraseScreen();
        // Three children are the basic phrase, the spinner and the divider, since this user has no
        // saved phrase yet.
        assertEquals(3, write.optionGroup.getChildCount());
        click(write.permitButton);
        ((EditText) write.permitDialog.findViewById(R.id.edtMessage)).setText("Board games tonight?");
        ((CheckBox) write.permitDialog.findViewById(R.id.tog_never)).setChecked(true);
        click(write.permitDialog.findViewById(R.id.bt_right));
        AlertDialog sent = alertAfter(null);
        assertFalse(write.permitDialog.isShowing());
        // Exactly one permit with the requested text is stored for this user, and the request
        // dialog is closed by then.
        assertEquals(1, server.store.permits.stream().filter(p -> p.user == me.sno && p.memo.equals("Board games tonight?")).count());

        click(sent.getButton(AlertDialog.BUTTON_POSITIVE));
        // After the confirmation, the saved phrase adds three children (6 in all), and its select
        // button stays disabled.
        idleUntil(() -> write.optionGroup.getChildCount() == 6 && write.listLayout.getChildCount() == 1);
        assertFalse(write.optionButtons[1].isEnabled());

        // Child 4 is the saved phrase's row, after its button at 3 and before its divider at 5.
        ViewGroup row = (ViewGroup) write.optionGroup.getChildAt(4);
        click(row.findViewById(R.id.btnDel));
        // alertAfter(sent) skips the earlier confirmation and waits for the delete prompt.
        click(alertAfter(sent).getButton(AlertDialog.BUTTON_POSITIVE));
        idleUntil(() -> server.store.permits.stream().noneMatch(p -> p.user == me.sno));
        // Deleting the only saved phrase brings the group back to its three base children.
        idleUntil(() -> write.optionGroup.getChildCount() == 3 && write.listLayout.getChildCount() == 1);
    }
}
