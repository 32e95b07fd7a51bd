package com.landalia.fragment;

/**
 * One fingerprint or IC card slot of a door station. state 1 means enrolled.
 */
public class FingerprintInfo {
	public int fingerprintid;
	public int state;
}
