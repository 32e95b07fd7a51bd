/*
 * Shows two home entries and swaps pages into R.id.page_container. Tapping an entry hides the home
 * view and replaces the container's fragment, and a com.vdp.ACTION_CHANGEPAGE broadcast with
 * pageindex 5 removes the page and shows the home entries again. The receiver is registered in
 * onCreate and unregistered in onDestroy, so broadcasts are handled only while the activity
 * exists. Exit and switch-user broadcasts finish the activity, and an update broadcast opens a
 * one-button dialog with its description.
 */
package com.landalia.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.landalia.fragment.InternalCall;
import com.landalia.fragment.SettingFrag;
import com.landalia.widget.NormalDialog;
import com.prinobex.R;

/**
 * The home page with its two entries, and the container that shows the chosen page. The pages
 * talk to it through broadcasts.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Compared with the pageindex extra; any other value, including the -1 default for a missing
	 * extra, leaves the current page in place.
	 */
	public static final int PAGE_HOME = 5;
	public static Context mContext;

	private View mHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_main);
		mHome = findViewById(R.id.home);
		// A page restored after a configuration change keeps the home entries hidden.
		if (getFragmentManager().findFragmentById(R.id.page_container) != null) {
			mHome.setVisibility(View.GONE);
		}
		findViewById(R.id.btn_internal_call).setOnClickListener(this);
		findViewById(R.id.btn_settings).setOnClickListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.vdp.ACTION_CHANGEPAGE");
		filter.addAction("com.vdp.ACTION_EXIT");
		filter.addAction("com.vdp.ACTION_SWITCH_USER");
		filter.addAction("com.vdp.ACTION_UPDATE");
		// From Android 13 (TIRAMISU), a receiver registered at runtime must say whether it is
		// exported, and not exported keeps other apps from reaching it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the two entries get this listener, so any view other than the internal-call entry
		// opens settings.
		if (v.getId() == R.id.btn_internal_call) {
			showPage(new InternalCall());
		} else {
			showPage(new SettingFrag());
		}
	}

	private void showPage(Fragment page) {
		mHome.setVisibility(View.GONE);
		getFragmentManager().beginTransaction().replace(R.id.page_container, page)
				.commit();
	}

	private void showHome() {
		Fragment page = getFragmentManager().findFragmentById(R.id.page_container);
		if (page != null) {
			getFragmentManager().beginTransaction().remove(page).commit();
		}
		// The home view is shown even when there was no page to remove.
		mHome.setVisibility(View.VISIBLE);
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.vdp.ACTION_CHANGEPAGE")) {
				if (intent.getIntExtra("pageindex", -1) == PAGE_HOME) {
					showHome();
				}
			} else if (action.equals("com.vdp.ACTION_EXIT")
					|| action.equals("com.vdp.ACTION_SWITCH_USER")) {
				// Sign-in is a stand-in, so signing out closes the app like exit.
				finish();
			} else if (action.equals("com.vdp.ACTION_UPDATE")) {
				// The empty second button text makes NormalDialog add only the confirm button.
				new NormalDialog(MainActivity.this,
						getString(R.string.update_prompt_title),
						intent.getStringExtra("updateDescription"),
						getString(R.string.confirm), "").showDialog();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the destroyed activity's receiver
		// stays registered.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
