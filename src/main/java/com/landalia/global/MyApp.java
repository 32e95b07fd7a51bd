/*
 * At process start it connects to P2P, keeps the returned account number as the signed-in account,
 * loads that account's contacts and then starts the refresh thread.
 */
package com.landalia.global;

import android.app.Application;

import com.landalia.thread.MainThread;
import com.p2p.core.P2PHandler;

/**
 * Signs in, loads the account's contacts and starts MainThread once.
 */
public class MyApp extends Application {
	public static MyApp app;
	private static MainThread mMainThread;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		NpcCommon.mThreeNum = P2PHandler.getInstance().p2pConnect(this);
		// Must come after the connect, because reload reads contacts under mThreeNum.
		FList.getInstance().reload();
		// The static check keeps a single thread even if onCreate runs again in the same process.
		if (mMainThread == null) {
			mMainThread = new MainThread();
			mMainThread.start();
		}
	}
}
