package com.landalia.activity;

import com.landalia.global.NpcCommon;

/**
 * Account info: shows the signed-in account number.
 */
public class AccountInfoActivity extends BaseActivity {

	@Override
	protected String getShownText() {
		return NpcCommon.mThreeNum;
	}
}
