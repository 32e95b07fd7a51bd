package com.landalia.data;

/**
 * A system message of the signed-in account. msgState 0 means unread.
 */
public class SysMessage {
	public int msgState;
}
