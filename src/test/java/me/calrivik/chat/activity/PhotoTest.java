/*
 * Robolectric tests for the photo viewer and the photo talk screen, each opened by an explicit
 * intent naming a file on the stub server. The viewer test waits for the image to load, sends a
 * synthetic double tap and reads the zoom attacher's scale. The PhotoTalk tests build the intent
 * from a Store user and check either the chat request from a visitor or the owner's delete.
 */
package me.calrivik.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import common.util.AppUtil;
import me.calrivik.chat.R;
import stubserver.Store;

/** Issue 4: the photo viewer (PhotoViewAc) and PhotoTalk, opened by explicit intent as nothing in the app opens it. */
public class PhotoTest extends ScreenTest {

    @Test
    public void viewerLoadsThePhotoAndDoubleTapZooms() {
        Intent intent = new Intent(context(), PhotoViewAc.class).putExtra("image_url", server.baseUrl() + "/files/member/u101.jpg");
        PhotoViewAc viewer = open(PhotoViewAc.class, intent);
        idleUntil(() -> viewer.loadingIndicator.getVisibility() == View.GONE);

        View photo = viewer.findViewById(R.id.iv_photo);
        // Taps land on the view's centre so the zoom targets a point on the image.
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Each pair is {offset in ms from t, action}: down 0, up 60, down 160, up 220, close
        // enough to count as one double tap.
        for (long[] e : new long[][]{{0, MotionEvent.ACTION_DOWN}, {60, MotionEvent.ACTION_UP}, {160, MotionEvent.ACTION_DOWN}, {220, MotionEvent.ACTION_UP}}) {
            photo.dispatchTouchEvent(MotionEvent.obtain(t, t + e[0], (int) e[1], x, y, 0));
        }
        // A second of idle time lets the zoom animation end before the scale is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One double tap from the starting scale must land on the medium scale, within 0.01.
        assertEquals(viewer.photoViewAttacher.getMediumScale(), viewer.photoViewAttacher.getScale(), 0.01f);
    }

    /**
     * The owner's name, sex, age and number go in as extras; the memo is fixed.
     */
    private PhotoTalk openPhotoTalk(Store.User owner) {
        Intent intent = new Intent(context(), PhotoTalk.class)
                .putExtra("image_url", server.baseUrl() + "/files/member/u" + owner.sno + ".jpg")
                .putExtra("view_name", owner.name).putExtra("view_sex", owner.sex).putExtra("view_age", owner.age)
                .putExtra("view_memo", "Hello").putExtra("view_usersno", "" + owner.sno);
        return open(PhotoTalk.class, intent);
    }

    @Test
    public void chatRequestToThePhotosOwner() {
        Store.User me = member("Rian", "M");
        Store.User mina = server.store.userByName("Mina");
        PhotoTalk talk = openPhotoTalk(mina);
        // A visitor sees the chat button and no delete; the owner sees the reverse.
        assertEquals(View.GONE, talk.deleteButton.getVisibility());

        talk.chatButton.performClick();
        ((android.widget.EditText) talk.talkDialog.findViewById(R.id.edtMessage)).setText("Nice photo!");
        talk.talkDialog.findViewById(R.id.bt_right).performClick();
        idleUntil(() -> !talk.talkDialog.isShowing());
        assertEquals(string(R.string.info_mess_ok), ShadowToast.getTextOfLatestToast());
        // The sent text is kept as last_talk, and the local point balance follows the Store's.
        assertEquals("Nice photo!", context().getSharedPreferences("chat_talk", Context.MODE_PRIVATE).getString("last_talk", ""));
        assertEquals(me.point, AppUtil.getPrefInt(context(), "user_point"));
    }

    @Test
    public void ownerDeletesTheirTalk() {
        Store.User me = member("Rian", "M");
        // Gives the member a talk so there is one to delete.
        server.store.putTalk(me.sno, "talk", "My photo talk", "", "");
        PhotoTalk talk = openPhotoTalk(me);
        assertEquals(View.GONE, talk.chatButton.getVisibility());
        talk.deleteButton.performClick();
        confirm();
        idleUntil(talk::isFinishing);
        assertTrue(server.store.talks.stream().noneMatch(t -> t.user == me.sno));
        assertEquals(string(R.string.str_del_ok), ShadowToast.getTextOfLatestToast());
    }
}
