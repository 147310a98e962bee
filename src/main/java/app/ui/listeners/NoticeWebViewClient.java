/*
 * Web view client for NoticeWeb. It shows the host's progressBar when a page starts and hides it
 * when the page finishes, and it loads every link inside the same web view.
 */
package app.ui.listeners;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.calrivik.chat.activity.NoticeWeb;

// =======================================================================
// 클래스명 : NoticeWebViewClient
// 기능설명 : shows the progress bar while a page loads, keeps links in the web view
// =======================================================================
public class NoticeWebViewClient extends WebViewClient {

    public final NoticeWeb host;

    public NoticeWebViewClient(NoticeWeb host) {
        this.host = host;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        host.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // INVISIBLE hides the bar but keeps its space in the layout.
        host.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps navigation in this web view instead of
        // handing it to another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
