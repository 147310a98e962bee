/*
 * Checks the notice board list and its paging, plus the screens that show server pages in a
 * WebView: a notice post, a general web page, the terms tabs and the event popup. Activities are
 * built from intents carrying their extras, and for WebView screens the test reads the last URL
 * the shadow WebView was asked to load. The board tests fill the shared server store under its
 * lock and wait for the first page. They then call NoticeScrollListener directly to fetch the next
 * page, and one test first edits the server's g5_list answer to drop a field.
 */
package me.calrivik.chat.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.client.core.fragment.WebFragment;
import app.model.ChatUserInfo;
import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;
import me.calrivik.chat.activity.EventPopup;
import me.calrivik.chat.activity.NoticeActivity;
import me.calrivik.chat.activity.NoticeWeb;
import me.calrivik.chat.activity.TermsActivity;
import me.calrivik.chat.activity.WebContents;
import stubserver.Store;

/** Jobs 8-11: notice board, notice page, web page, terms; and the event popup of job 4. */
public class BoardAndWebTest extends StartTest {

    /**
     * Every screen intent is built against the Robolectric application context.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static String loaded(WebView view) {
        // Returns only what loadUrl was given; the shadow WebView fetches and renders nothing.
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void noticeListShowsServerPostsAndRowOpensThePost() {
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class,
                intent(NoticeActivity.class).putExtra("bo_table", "notice")).setup().get();
        ListView list = notices.findViewById(R.id.list);
        // The list fills only once the server answers, so the count is polled.
        idleUntil(() -> list.getAdapter().getCount() > 0);
        // newest first, as the server lists them
        ChatUserInfo first = (ChatUserInfo) list.getAdapter().getItem(0);
        assertEquals("Safety", first.name);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Safety", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent post = shadowOf(notices).getNextStartedActivity();
        assertEquals(NoticeWeb.class.getName(), post.getComponent().getClassName());
        // The row opens NoticeWeb with the post's wr_id, 3 for the newest of the three posts, and
        // the board name.
        assertEquals("3", post.getStringExtra("wr_id"));
        assertEquals("notice", post.getStringExtra("bo_table"));
    }

    /** The notice screen of a board holding 12 posts, once it shows the first page of 10. */
    private NoticeActivity twoPageBoard(String board, String subject) {
        // Locks server.store while its post list grows, matching the synchronized blocks other
        // tests use around the store.
        synchronized (server.store) {
            for (int i = 1; i <= 12; i++) {
                Store.Post post = new Store.Post();
                post.board = board; post.id = i; post.subject = subject + " " + i; post.content = "Text " + i;
                server.store.posts.add(post);
            }
        }
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class,
                intent(NoticeActivity.class).putExtra("bo_table", board)).setup().get();
        ListView list = notices.findViewById(R.id.list);
        // Exactly 10 rows means the first page, posts 12 down to 3, has loaded; posts 2 and 1 are
        // left for the next page.
        idleUntil(() -> list.getAdapter().getCount() == 10);
        return notices;
    }

    @Test
    public void pageWithAnIncompleteEntryShowsTheRowsBeforeIt() {
        NoticeActivity notices = twoPageBoard("tips", "Tip");
        ListView list = notices.findViewById(R.id.list);
        // the second page's second entry comes without its content
        alter("g5_list", answer -> ((Map<?, ?>) ((List<?>) answer.get("data_list")).get(1)).remove("wr_content"));
        AtomicBoolean told = new AtomicBoolean();
        // Records whether the adapter reports any change at all.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told.set(true);
            }
        });
        // First visible 2 plus 8 visible equals the 10 loaded, which counts as reaching the last
        // row.
        new app.ui.listeners.NoticeScrollListener(notices).onScroll(list, 2, 8, 10);
        // The test takes lay_info becoming visible as the point where the page request has been
        // handled.
        idleUntil(() -> notices.findViewById(R.id.lay_info).getVisibility() == View.VISIBLE);
        // the list is told of the row that came before the incomplete one
        assertTrue(told.get());
        // Post 2 is appended at position 10 even though the entry after it was incomplete.
        assertEquals("Tip 2", ((ChatUserInfo) list.getItemAtPosition(10)).name);
    }

    @Test
    public void reachingTheLastRowLoadsTheNextPage() {
        NoticeActivity notices = twoPageBoard("news", "News");
        ListView list = notices.findViewById(R.id.list);
        new app.ui.listeners.NoticeScrollListener(notices).onScroll(list, 2, 8, 10);
        // Both leftover posts arrive, so the count reaches 12 and the last row is the oldest post,
        // News 1.
        idleUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals("News 1", ((ChatUserInfo) list.getAdapter().getItem(11)).name);
    }

    @Test
    public void noticePageLoadsThePostAndBackOpensMain() {
        NoticeWeb page = Robolectric.buildActivity(NoticeWeb.class,
                intent(NoticeWeb.class).putExtra("wr_id", "2").putExtra("bo_table", "notice")).setup().get();
        // The post URL is built from the bo_table and wr_id extras.
        assertEquals("https://app.service.example/chat/web_g5.php?bo_table=notice&wr_id=2", loaded(page.webView));
        // Back from a post starts MainActivity and also finishes this screen.
        page.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void webContentsShowsTitleAndUrl() {
        WebContents page = Robolectric.buildActivity(WebContents.class, intent(WebContents.class)
                .putExtra("goTitle", "Help").putExtra("goUrl", "https://app.service.example/chat/help.php")).setup().get();
        assertEquals("Help", ((TextView) page.findViewById(R.id.txt_page_title)).getText().toString());
        assertEquals("https://app.service.example/chat/help.php", loaded(page.webView));
        // The WebView is set never to load mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.webView.getSettings().getMixedContentMode());
        page.findViewById(R.id.lay_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void termsTabsLoadTheirPages() {
        // The index extra picks the tab shown first; tab n loads terms post n+1, so index 1 gives
        // wr_id 2 and tab_2 gives wr_id 3.
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class,
                intent(TermsActivity.class).putExtra("index", 1)).setup().get();
        WebFragment second = (WebFragment) terms.getSupportFragmentManager().findFragmentByTag("tName1");
        assertEquals("https://app.chatservice.example/chat/web_g5_one.php?bo_table=terms&wr_id=2", loaded(second.webView));
        assertTrue(terms.findViewById(R.id.tab_1).isSelected());

        // Switching to tab_2 commits a fragment transaction that only runs once the main looper is
        // idled.
        terms.findViewById(R.id.tab_2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebFragment third = (WebFragment) terms.getSupportFragmentManager().findFragmentByTag("tName2");
        assertEquals("https://app.chatservice.example/chat/web_g5_one.php?bo_table=terms&wr_id=3", loaded(third.webView));
        assertTrue(terms.findViewById(R.id.tab_2).isSelected());
    }

    @Test
    public void eventPopupDontShowAgainIsRemembered() {
        EventPopup popup = Robolectric.buildActivity(EventPopup.class,
                intent(EventPopup.class).putExtra("eventSno", "9")).setup().get();
        assertEquals("https://app.chatservice.example/chat/web_g5_one.php?bo_table=event&wr_id=9", loaded(popup.webView));
        // btnNoShow stores "Y" under pref_event_ plus the event number in the chat_event
        // preferences. MainActivity checks that key before opening a popup for a splash event.
        popup.findViewById(R.id.btnNoShow).performClick();
        assertEquals("Y", context().getSharedPreferences("chat_event", Context.MODE_PRIVATE).getString("pref_event_9", ""));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void eventPopupFromPushOffersOnlyClose() {
        EventPopup popup = Robolectric.buildActivity(EventPopup.class,
                intent(EventPopup.class).putExtra("eventSno", "9").putExtra("eventPush", 1)).setup().get();
        // Opened from a push (eventPush 1), the popup hides btnNoShow and leaves only btnClose.
        assertEquals(View.GONE, popup.findViewById(R.id.btnNoShow).getVisibility());
        popup.findViewById(R.id.btnClose).performClick();
        assertTrue(popup.isFinishing());
    }
}
