/*
 * Shows one board post in a WebView. onCreate builds the page address from the bo_table and wr_id
 * extras, sets up the clients and settings, and loads it. onPause and onResume pause and restart
 * the WebView together with the activity, and onDestroy tears it down. Back leads to MainActivity
 * when that screen is not active.
 */
package me.calrivik.chat.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.lock.LockAwareActivity;
import app.ui.listeners.NoticeWebChromeClient;
import app.ui.listeners.NoticeWebViewClient;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

public class NoticeWeb extends LockAwareActivity {
	public ProgressBar progressBar;
	public String wrId, boTable, url;
	private Handler mHandler = new Handler();
	public WebView webView;

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g5_list_web);

		TextView txtPageTitle = (TextView) findViewById(R.id.txt_page_title);
		txtPageTitle.setText(R.string.notice_view);

		// Plays the opening slide; onPause plays the reverse pair.
		overridePendingTransition(R.anim.slide_100to0, R.anim.slide_0to_100);

		Intent intent = getIntent();
		wrId = intent.getStringExtra("wr_id");
		boTable = intent.getStringExtra("bo_table");

		RelativeLayout layBack = (RelativeLayout) findViewById(R.id.lay_back);
		layBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		webView = (WebView) findViewById(R.id.web1);
		progressBar = (ProgressBar) findViewById(R.id.pro);

		// For example, bo_table "notice" and wr_id "12" give the query
		// "?bo_table=notice&wr_id=12". The values go in without URL encoding, and a missing extra
		// appends the text "null".
		StringBuilder sb = new StringBuilder();
		sb.append("https://app.service.example/chat/web_g5.php?bo_table=");
		sb.append(boTable);
		sb.append("&wr_id=");
		sb.append(wrId);
		url = sb.toString();

		// 웹뷰가 웹페이지를 보여줄때 클라이언트 인터페이스가 필요
		webView.setWebViewClient(new NoticeWebViewClient(this));
		// 크롬 클라이언트 설정
		webView.setWebChromeClient(new NoticeWebChromeClient(this));
		// 줌을 사용하지 않도록 설정
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDisplayZoomControls(false);
		// 웹뷰의 자바스크립트 사용 설정
		webView.getSettings().setJavaScriptEnabled(true);
		// javascript가 window.open()을 사용할 수 있도록 설정
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// 웹뷰의 캐시 정책 설정(No Cache)
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Mixed Contents 설정
		if (Build.VERSION.SDK_INT >= 21) {
			// This setter exists only from API 21; older versions keep their default handling.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// 웹뷰로 웹페이지 호출
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// When MainActivity is not active, the main screen is started and this one is finished, so
		// back opens the main screen instead of only closing this one.
		if (MainActivity.active) {
			super.onBackPressed();
		} else {
			Intent intent = new Intent(NoticeWeb.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 웹뷰 종료 시 웹뷰 정리
		webView.loadUrl("about:blank");
		webView.stopLoading();
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		webView.destroy();
		webView = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.slide__100to0, R.anim.slide_0to100);
		webView.onPause(); // 웹뷰 일시정지
		// pauseTimers affects every WebView in the process, not only this one; onResume restarts
		// them with resumeTimers.
		webView.pauseTimers(); // 웹뷰 일시정지에 인한 모든 타이머 중단
		MainActivity.skipRefresh = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
		webView.resumeTimers();
		MainActivity.skipRefresh = true;
	}
}
