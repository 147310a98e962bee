package me.calrivik.chat.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import app.lock.LockAwareActivity;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

/**
 * One event page, opened by MainActivity for each event of the splash answer ("eventSno") and for
 * an event push ("eventPush" 1). "Don't show again" stores pref_event_&lt;sno&gt; = "Y" in
 * chat_event, which MainActivity checks before opening splash events; a push opens the page
 * whatever that flag says, so it offers only Close.
 */
public class EventPopup extends LockAwareActivity {
	public String eventSno;
	public int eventPush;
	public WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_popup);

		eventSno = getIntent().getStringExtra("eventSno");
		eventPush = getIntent().getIntExtra("eventPush", 0);

		webView = (WebView) findViewById(R.id.web1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl("https://app.chatservice.example/chat/web_g5_one.php?bo_table=event&wr_id=" + eventSno);

		Button noShowButton = (Button) findViewById(R.id.btnNoShow);
		noShowButton.setVisibility(eventPush == 1 ? View.GONE : View.VISIBLE);
		noShowButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor = getSharedPreferences("chat_event", MODE_PRIVATE).edit();
				editor.putString("pref_event_" + eventSno, "Y");
				editor.commit();
				finish();
			}
		});
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MainActivity.skipRefresh = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.skipRefresh = true;
	}
}
