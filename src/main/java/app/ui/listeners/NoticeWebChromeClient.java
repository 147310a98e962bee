/*
 * Copies the NoticeWeb page's load progress, a value from 0 to 100, onto the host's progressBar as
 * each update arrives.
 */
package app.ui.listeners;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import me.calrivik.chat.activity.NoticeWeb;

// =======================================================================
// 클래스명 : NoticeWebChromeClient
// 기능설명 : when using web viewer
// =======================================================================
public class NoticeWebChromeClient extends WebChromeClient {

    public final NoticeWeb host;

    public NoticeWebChromeClient(NoticeWeb host) {
        this.host = host;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        host.progressBar.setProgress(newProgress);
    }
}
