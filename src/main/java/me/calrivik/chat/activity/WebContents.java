/*
 * Shows a single web page in a WebView, with the title and URL taken from the goTitle and goUrl
 * extras, and closes when the back area is tapped. The view runs JavaScript, skips the cache and
 * has zoom disabled. A progress bar is shown and updated while each page loads, and a toast
 * reports any load error. The lifecycle methods pause and resume the WebView and its timers, set
 * MainActivity.skipRefresh while the screen is resumed, and tear the view down on destroy.
 */
package me.calrivik.chat.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.lock.LockAwareActivity;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

public class WebContents extends LockAwareActivity
{
	public String pageTitle;
	public String url;
	public WebView webView;
	public ProgressBar progressBar;

	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.web_contents);

		TextView txtPageTitle = (TextView) findViewById(R.id.txt_page_title);
		RelativeLayout layBack = (RelativeLayout) findViewById(R.id.lay_back);

		layBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});

		// 사용자 계정번호를 입력받는다.
		Intent intent = getIntent();
		int user_sno = intent.getIntExtra("sno", 0);

		// Page Title
		pageTitle = intent.getStringExtra("goTitle");

		// Load Url
		url = intent.getStringExtra("goUrl");

		// UI 객체생성
		webView = (WebView) findViewById(R.id.web1);
		progressBar = (ProgressBar) findViewById(R.id.pro);

		txtPageTitle.setText(pageTitle);

		// 웹뷰 설정
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Every load goes to the network rather than using cached copies.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		if(Build.VERSION.SDK_INT >= 21){
			// A secure page may load no script, frame or image over plain http.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Each link the page follows is loaded in this same WebView; returning true tells
				// the WebView the host has handled the navigation.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url,Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// INVISIBLE hides the bar but keeps its layout space, so the page does not shift
				// between loads.
				progressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Shows a toast with the error description for each load error the WebView
				// reports.
				Toast.makeText(WebContents.this, "로딩오류" + description, Toast.LENGTH_SHORT).show();
			}

		});

		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// newProgress runs from 0 to 100 and is copied straight into the bar.
				progressBar.setProgress(newProgress);
			}
		});

		webView.loadUrl(url);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Loads a blank page and stops loading before destroy; the clients are removed so no
		// callback touches the progress bar afterwards.
		webView.loadUrl("about:blank");
		webView.stopLoading();
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		webView.destroy();
		webView = null;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		webView.onPause();
		// pauseTimers pauses JavaScript timers for every WebView in the process, so it has to be
		// paired with resumeTimers in onResume.
		webView.pauseTimers();
		MainActivity.skipRefresh = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		webView.onResume();
		webView.resumeTimers();

		MainActivity.skipRefresh = true;
	}

}
