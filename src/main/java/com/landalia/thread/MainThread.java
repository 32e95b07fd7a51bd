/*
 * A daemon loop that asks FList to refresh online states every 10 seconds, but only while
 * setOpenThread(true) is in effect.
 */
package com.landalia.thread;

import com.landalia.global.FList;
import com.landalia.utils.Utils;

/**
 * While open, refreshes the contacts' online state every 10 seconds.
 */
public class MainThread extends Thread {
	public static final long REFRESH_INTERVAL = 10 * 1000;
	/**
	 * volatile, so a change made from another thread is seen by the loop.
	 */
	private static volatile boolean isOpenThread = false;

	public MainThread() {
		// A daemon thread does not keep the process's JVM alive on its own.
		setDaemon(true);
	}

	public static void setOpenThread(boolean open) {
		isOpenThread = open;
	}

	@Override
	public void run() {
		while (true) {
			Utils.sleepThread(REFRESH_INTERVAL);
			if (isOpenThread) {
				FList.getInstance().updateOnlineState();
			}
		}
	}
}
