/*
 * Drives the video board tab against the stub server: browsing tabs, searching, banners, paging,
 * writing, and acting on other users' rows. Each test opens the tab, then uses list to wait until
 * the nested list fragment under a tag has loaded. Reloads are detected by a changed fragment
 * instance, so list takes the previous one to tell them apart. Server replies are altered per
 * test, and row actions are checked through started intents, dialogs, preferences and the stub
 * store's state.
 */
package me.calrivik.chat.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.chat.ui.ChatFragment;
import app.chat.ui.VideoScrollListener;
import app.chat.ui.VideoFragment;
import app.model.TalkItem;
import common.util.AppUtil;
import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.NoticeActivity;
import me.calrivik.chat.activity.PhotoViewAc;
import me.calrivik.chat.activity.PoliceReport;
import me.calrivik.chat.activity.ProfileActivity;
import me.calrivik.chat.activity.TalkWriteNew;
import me.calrivik.chat.activity.VideoActivity;
import stubserver.Store;

/** Issue 9, video board jobs 1-4 (MainActivity tab_5: VideoFragment with the nested ChatFragment list). */
public class VideoTabTest extends MoreAreaTest {

    private MainActivity main;
    private VideoFragment video;

    /**
     * Builds the main screen and switches to the fifth tab, keeping the video fragment for later
     * steps.
     */
    private void openVideoTab() {
        main = openMain();
        video = tab(main, R.id.tab_5, "tName6");
    }

    /** The list shown under a tab tag, once it differs from {@code old} and has loaded. */
    private ChatFragment list(String tag, ChatFragment old) {
        // A one-element array lets the lambda below hand out the fragment it found, since a lambda
        // can only capture effectively final locals.
        ChatFragment[] f = new ChatFragment[1];
        // Re-reads the tag on every poll. It accepts only an instance other than old, and only
        // once its loading dialog exists and is hidden, so a reload counts only after the new list
        // has finished.
        idleUntil(() -> (f[0] = (ChatFragment) video.getChildFragmentManager().findFragmentByTag(tag)) != null
                && f[0] != old && f[0].loadingDialog != null && !f[0].loadingDialog.isShowing());
        return f[0];
    }

    private int indexOf(ChatFragment chat, String memo) {
        // Linear scan in which the first matching memo wins. A missing row throws AssertionError
        // so a missing seed fails with the memo named.
        for (int i = 0; i < chat.talks.size(); i++) if (chat.talks.get(i).memo.equals(memo)) return i;
        throw new AssertionError("no row " + memo);
    }

    @Test
    public void browsesTabsSearchesAndShowsBanners() {
        Store.User me = registeredUser("VidAnn", "M");
        // An own talk is seeded so the "mine" tab has exactly one row.
        server.store.putTalk(me.sno, "vtalk", "Ann's own video talk", "", "");
        openVideoTab();
        ChatFragment all = list("tName5550", null);
        // At least six rows, since the store holds seeded talks besides this user's.
        assertTrue(all.talks.size() >= 6);
        idleUntil(() -> video.noticeLayout.getVisibility() == View.VISIBLE);
        assertEquals("Notice Attend every day for free points", video.noticeText.getText().toString());

        video.tabWrite.performClick(); // tab5: my own talks
        ChatFragment mine = list("tName5555", null);
        assertEquals(1, mine.talks.size());
        assertEquals("Ann's own video talk", mine.talks.get(0).memo);

        video.tabAll.performClick();
        // Passing the earlier list makes this wait for the fresh fragment that the tab switch
        // creates.
        ChatFragment plain = list("tName5550", all);
        // keywordField is static on VideoFragment, so the text is shared by every instance.
        VideoFragment.keywordField.setText("Jisoo");
        video.searchButton.performClick();
        ChatFragment found = list("tName5550", plain);
        assertTrue(found.talks.size() >= 1);
        // A search returns only talks whose user name equals the keyword.
        for (TalkItem t : found.talks) assertEquals("Jisoo", t.userName);

        AlertDialog none = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // A one-letter keyword only raises a dialog. The fragment under the tag is still the
        // previous instance, so no search was run.
        VideoFragment.keywordField.setText("J");
        video.searchButton.performClick();
        assertNotSame(none, dialogAfter(none));
        assertEquals(found, video.getChildFragmentManager().findFragmentByTag("tName5550"));

        // The ad banner comes from the 8-second timer; its link here is a screen's class name
        idleUntil(() -> video.adUrl != null);
        video.adLayout.performClick();
        assertEquals(NoticeActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void adRowOpensItsLinkAndATapAfterASwipeLeavesTheBanner() {
        registeredUser("VidAd", "M");
        // The first row of the list reply gets an ad title and link, turning it into an ad row.
        alter("vtalk_list", answer -> ((Map<String, Object>) ((List<?>) answer.get("data_list")).get(0))
                .putAll(Map.of("ad_title", "Spring sale", "ad_url", "https://ads.example/sale")));
        openVideoTab();
        ChatFragment chat = list("tName5550", null);
        // An ad row opens its link with a view action and the parsed address as data.
        row(chat.listView, 0).findViewById(R.id.layAD).performClick();
        Intent ad = started(main);
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals(Uri.parse("https://ads.example/sale"), ad.getData());

        // After a move across the list and then a single tap, the static bannerShown flag must
        // stay off.
        gesture(chat.listView, 300, 300, 200, 200);
        assertFalse(ChatFragment.bannerShown);
        gesture(chat.listView, 50, 50);
        assertFalse(ChatFragment.bannerShown);
    }

    @Test
    public void incompleteNoticeReplyShowsNoBanner() throws InterruptedException {
        registeredUser("VidNed", "M");
        // Removing the background colour makes the notice reply incomplete.
        AtomicInteger served = alter("vtalk_notice", answer -> answer.remove("backColor"));
        openVideoTab();
        afterAnswer(served);
        // The notice stays hidden rather than shown half-built.
        assertEquals(View.GONE, video.noticeLayout.getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        registeredUser("VidPage", "M");
        // Twenty-one talks are seeded, one more than the page of twenty checked below.
        for (int i = 0; i < 21; i++)
            server.store.putTalk(server.store.addUser("VidPage" + i, "F", "22").sno, "vtalk", "Page talk " + i, "", "");
        openVideoTab();
        ChatFragment chat = list("tName5550", null);
        assertEquals(20, chat.talks.size());
        // First visible 10 plus 10 visible reaches the total of 20, the end of the list, so the
        // listener asks for the next page.
        new VideoScrollListener(chat).onScroll(chat.listView, 10, 10, 20);
        idleUntil(() -> chat.talks.size() > 20);
        // The first talk seeded lands at index 20, the first row of the second page.
        assertEquals("Page talk 0", chat.talks.get(20).memo);
    }

    @Test
    public void writeOpensTalkWriteForMembersOnly() {
        registeredUser("VidBo", "F");
        openVideoTab();
        ChatFragment chat = list("tName5550", null);
        // For a member, the write tab opens the writer for the vtalk board.
        video.tabFourth.performClick();
        Intent write = started(main);
        assertEquals(TalkWriteNew.class.getName(), write.getComponent().getClassName());
        assertEquals("vtalk", write.getStringExtra("bbs"));
        // The list's own write button opens the same board.
        chat.getView().findViewById(R.id.btnWrite).performClick();
        assertEquals("vtalk", started(main).getStringExtra("bbs"));
    }

    @Test
    public void visitorIsSentToProfile() {
        openVideoTab();
        ChatFragment chat = list("tName5550", null);
        // For a visitor, the write tab offers to join, and confirming opens the profile screen.
        video.tabFourth.performClick();
        AlertDialog join = dialogAfter(null);
        assertEquals(main.getString(R.string.info_join_go), message(join));
        confirm(join);
        assertEquals(ProfileActivity.class.getName(), started(main).getComponent().getClassName());
        chat.getView().findViewById(R.id.btnWrite).performClick();
        // The list's write button only shows the plain join notice.
        assertEquals(main.getString(R.string.info_join), message(dialogAfter(join)));
    }

    @Test
    public void messageReportPhotoAndDeleteOwn() {
        Store.User me = registeredUser("VidCal", "M");
        Store.User peer = server.store.addUser("VidDee", "F", "23");
        server.store.putTalk(peer.sno, "vtalk", "Dee wants to talk", "/files/talk/dee_thum.jpg", "/files/talk/dee.jpg");
        server.store.putTalk(me.sno, "vtalk", "Cal's talk", "", "");
        openVideoTab();
        ChatFragment chat = list("tName5550", null);
        View row = row(chat.listView, indexOf(chat, "Dee wants to talk"));

        row.findViewById(R.id.imgFile).performClick();
        // The image on a row opens the full picture, not the thumbnail.
        assertTrue(started(main).getStringExtra("image_url").endsWith("/files/talk/dee.jpg"));

        row.findViewById(R.id.btnChat).performClick();
        // The chat dialog is kept on the list fragment, so its views are reached through it.
        Dialog talk = chat.inputDialog;
        // The report button inside the chat dialog passes the peer's number as a string.
        talk.findViewById(R.id.imgPoli).performClick();
        Intent report = started(main);
        assertEquals(PoliceReport.class.getName(), report.getComponent().getClassName());
        assertEquals("" + peer.sno, report.getStringExtra("user_sno2"));

        ((EditText) talk.findViewById(R.id.edtMessage)).setText("Hi Dee, nice video talk");
        talk.findViewById(R.id.bt_right).performClick();
        // The dialog closes once the send has gone through.
        idleUntil(() -> !talk.isShowing());
        assertEquals(main.getString(R.string.info_mess_ok), ShadowToast.getTextOfLatestToast());
        // The message is stored in the room between the two users and is the room's first message.
        Store.Room room = server.store.roomOf(me.sno, peer.sno);
        assertEquals("Hi Dee, nice video talk", server.store.messages(room.sno).get(0).text);
        // The points kept in preferences match the store's balance after the send.
        assertEquals(me.point, AppUtil.getPrefInt(main, "user_point"));
        // The text sent is saved as last_talk in the chat_talk preferences.
        assertEquals("Hi Dee, nice video talk",
                main.getSharedPreferences("chat_talk", Context.MODE_PRIVATE).getString("last_talk", ""));

        View own = row(chat.listView, indexOf(chat, "Cal's talk"));
        // A user's own row hides the chat button and offers delete.
        assertEquals(View.GONE, own.findViewById(R.id.btnChat).getVisibility());
        own.findViewById(R.id.btnDel).performClick();
        confirm(dialogAfter(null));
        // Waits until the store has no talk for this user and the list reload has finished, so the
        // rows checked below are the new ones.
        idleUntil(() -> server.store.talkOf(me.sno, "vtalk") == null && !chat.loadingDialog.isShowing());
        for (TalkItem t : chat.talks) assertTrue(!t.memo.equals("Cal's talk"));
    }

    @Test
    public void shortPointsOfferPurchaseAndEmptyTextIsRefused() {
        Store.User me = registeredUser("VidEd", "M");
        Store.User peer = server.store.addUser("VidFio", "F", "26");
        server.store.putTalk(peer.sno, "vtalk", "Fio is online", "", "");
        // A zero balance makes any paid message unaffordable.
        me.point = 0;
        openVideoTab();
        ChatFragment chat = list("tName5550", null);
        row(chat.listView, indexOf(chat, "Fio is online")).findViewById(R.id.btnChat).performClick();
        Dialog talk = chat.inputDialog;
        EditText text = (EditText) talk.findViewById(R.id.edtMessage);
        // Empty text is refused before points are checked.
        text.setText("");
        talk.findViewById(R.id.bt_right).performClick();
        AlertDialog empty = dialogAfter(null);
        assertEquals(main.getString(R.string.info_no_message), message(empty));

        text.setText("Hello Fio");
        talk.findViewById(R.id.bt_right).performClick();
        AlertDialog offer = dialogAfter(empty);
        // With text present, the shortfall dialog names the 100 points a message needs.
        assertEquals("You need 100 points.\nBuy points now?", message(offer));
        confirm(offer);
        // No store on this host: the purchase screen is not offered
        assertEquals(main.getString(R.string.info_google), message(dialogAfter(offer)));
    }

    @Test
    public void videoRequestOpensTheCall() {
        registeredUser("VidGil", "M");
        Store.User peer = server.store.addUser("VidHana", "F", "29");
        server.store.putTalk(peer.sno, "vtalk", "Hana takes calls", "", "");
        openVideoTab();
        ChatFragment chat = list("tName5550", null);
        row(chat.listView, indexOf(chat, "Hana takes calls")).findViewById(R.id.btnVideo).performClick();
        // The video request reuses the same input dialog field.
        Dialog ask = chat.inputDialog;
        ((EditText) ask.findViewById(R.id.edtMessage)).setText("Video call?");
        ask.findViewById(R.id.bt_right).performClick();
        Intent call = started(main);
        assertEquals(VideoActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("" + peer.sno, call.getStringExtra("user_sno2"));
        // The call screen gets the peer's number and an invite code starting with "inv".
        assertTrue(call.getStringExtra("invite").startsWith("inv"));
        // The request text is saved as last_video in the chat_talk preferences.
        assertEquals("Video call?", main.getSharedPreferences("chat_talk", Context.MODE_PRIVATE).getString("last_video", ""));
    }
}
