package com.landalia;

import com.landalia.activity.BaseActivity;

/**
 * A call: shows the callee's name, or its id when it has none.
 */
public class CallActivity extends BaseActivity {

	@Override
	protected String getShownText() {
		String name = getIntent().getStringExtra("contactName");
		return name != null ? name : getIntent().getStringExtra("callId");
	}
}
