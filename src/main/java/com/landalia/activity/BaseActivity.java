package com.landalia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A plain screen that shows what it was opened for: by default the device id in the extra
 * "contract". What these screens do beyond that is not part of this app yet.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(24, 24, 24, 24);
		text.setText(getShownText());
		setContentView(text);
	}

	protected String getShownText() {
		return getIntent().getStringExtra("contract");
	}
}
