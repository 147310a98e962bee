/*
 * Builds its view in code as one WebView with JavaScript on, and destroys it in onDestroyView, so
 * each created view owns a single WebView.
 */
package app.client.core.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * A WebView page: loads the "mInputUrl" argument and keeps followed links inside the view.
 */
public class WebFragment extends Fragment {
    public WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation in this WebView instead
                // of handing links elsewhere.
                view.loadUrl(url);
                return true;
            }
        });
        Bundle arguments = getArguments();
        // Missing arguments or a missing key leave the page blank instead of throwing.
        String url = arguments == null ? null : arguments.getString("mInputUrl");
        if (url != null) webView.loadUrl(url);
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView's resources are freed, then the field is cleared.
        webView.destroy();
        webView = null;
    }
}
