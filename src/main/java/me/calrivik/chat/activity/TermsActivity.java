/*
 * Shows one of three terms pages inside a fragment container, chosen by tab buttons. onCreate
 * stores the activity and the buttons in static fields, takes the start tab from the "index" extra
 * and calls showTab. Tab clicks go through onClick to showTab, which highlights one button and
 * swaps in a new WebFragment given that tab's page address.
 */
package me.calrivik.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.client.core.fragment.WebFragment;
import app.lock.LockAwareActivity;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

public class TermsActivity extends LockAwareActivity implements View.OnClickListener {
	/**
	 * Start tab read from the "index" extra, or 0 when the extra is absent.
	 */
	public int initialTab = 0;

	/**
	 * These static fields are replaced by the most recent onCreate, and showTab reads them, so
	 * showTab must not run before onCreate has set them.
	 */
	public static int selectedTab;
	public static FragmentActivity activity;

	public static Button tab0Button;
	public static Button tab1Button;
	public static Button tab2Button;

	/**
	 * Values outside 0 to 2 select no tab and give the fragment an empty bundle. Each call builds
	 * a new WebFragment. The third argument to replace is "tName" plus the index, e.g. tName1.
	 */
	public static void showTab(final int tab) {
		tab0Button.setSelected(false);
		tab1Button.setSelected(false);
		tab2Button.setSelected(false);

		final Fragment fragment = new WebFragment();

		final Bundle bundle = new Bundle();

		switch (tab) {
		case 0:
			tab0Button.setSelected(true);
			bundle.putString("mInputUrl", "https://app.chatservice.example/chat/web_g5_one.php?bo_table=terms&wr_id=1");
			break;
		case 1:
			tab1Button.setSelected(true);
			bundle.putString("mInputUrl", "https://app.chatservice.example/chat/web_g5_one.php?bo_table=terms&wr_id=2");
			break;
		case 2:
			tab2Button.setSelected(true);
			bundle.putString("mInputUrl", "https://app.chatservice.example/chat/web_g5_one.php?bo_table=terms&wr_id=3");
			break;
		default:
			break;
		}
		fragment.setArguments(bundle);

		// commitAllowingStateLoss lets the swap go through even after the activity's state has
		// been saved, at the cost of it not being restored.
		TermsActivity.activity.getSupportFragmentManager().beginTransaction().replace(R.id.ll_fragment222, fragment,
				new StringBuilder("tName").append(Integer.toString(tab)).toString())
				.commitAllowingStateLoss();
	}

	@Override
	public void onClick(final View v) {
		// Clicks from any view other than the three tabs return without changing selectedTab or
		// the fragment.
		switch (v.getId()) {
		case R.id.tab_0:
			selectedTab = 0;
			break;
		case R.id.tab_1:
			selectedTab = 1;
			break;
		case R.id.tab_2:
			selectedTab = 2;
			break;
		default:
			return;
		}
		showTab(selectedTab);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_ac);

		TermsActivity.activity = this;

		initialTab = getIntent().getIntExtra("index", 0);
		
		final TextView titleText = (TextView) findViewById(R.id.txt_page_title);
		titleText.setText("이용 약관 안내");

		final RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.lay_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				onBackPressed();
			}
		});

		tab0Button = (Button) findViewById(R.id.tab_0);
		tab0Button.setOnClickListener(this);
		tab1Button = (Button) findViewById(R.id.tab_1);
		tab1Button.setOnClickListener(this);
		tab2Button = (Button) findViewById(R.id.tab_2);
		tab2Button.setOnClickListener(this);

		// e.g. an "index" extra of 2 shows the third page with tab_2 highlighted, and a missing
		// extra shows tab 0.
		selectedTab = initialTab;
		showTab(selectedTab);
	}

    @Override
    public void onPause() {
        super.onPause();

        // MainActivity.skipRefresh is true only while this screen is resumed.
        MainActivity.skipRefresh = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity.skipRefresh = true;
    }
}
