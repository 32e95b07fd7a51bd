/*
 * Reads and writes flags in the private preferences file prinobex_config through one instance that
 * is created on first use.
 */
package com.landalia.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.landalia.global.NpcCommon;

/**
 * The app's stored flags. The alarm-message flag is kept per account.
 */
public class SharedPreferencesManager {
	public static final String SP_FILE = "prinobex_config";
	public static final String KEY_MSG_PUSH = "is_msg_push_";
	public static final String KEY_OPEN_DOOR = "is_open_door";

	private static SharedPreferencesManager manager;

	public static synchronized SharedPreferencesManager getInstance() {
		if (manager == null) {
			manager = new SharedPreferencesManager();
		}
		return manager;
	}

	private SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * The key is the prefix followed by the account number; the result is false when the flag was
	 * never set.
	 */
	public boolean getIsMsgPush(Context context, String activeUser) {
		return getSp(context).getBoolean(KEY_MSG_PUSH + activeUser, false);
	}

	/**
	 * Stored under the signed-in account, where getIsMsgPush reads it back.
	 */
	public void putIsMsgPush(Context context, boolean isMsgPush) {
		// The account comes from NpcCommon.mThreeNum, and commit writes the file synchronously
		// before returning.
		getSp(context).edit().putBoolean(KEY_MSG_PUSH + NpcCommon.mThreeNum,
				isMsgPush).commit();
	}

	public void putIsOpenDoor(Context context, boolean isOpenDoor) {
		// This flag is not kept per account, so every account on the device shares one value.
		getSp(context).edit().putBoolean(KEY_OPEN_DOOR, isOpenDoor).commit();
	}
}
