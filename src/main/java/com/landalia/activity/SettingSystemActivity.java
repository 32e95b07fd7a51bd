package com.landalia.activity;

import com.prinobex.R;

/**
 * System settings: shows its title.
 */
public class SettingSystemActivity extends BaseActivity {

	@Override
	protected String getShownText() {
		return getString(R.string.system_set);
	}
}
