package com.landalia.global;

/**
 * State of the signed-in session.
 */
public class NpcCommon {
	/** The signed-in account number. */
	public static String mThreeNum;
}
