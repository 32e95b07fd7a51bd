package com.landalia.thread;

import android.os.Handler;
import android.os.Message;

import com.landalia.global.MyApp;
import com.prinobex.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Reads the update address: its first line is the newest versionCode, the rest its description.
 * A newer version than the app's sends what 18 with the description; otherwise, or when the
 * address can't be read, what 17.
 */
public class UpdateCheckVersionThread extends Thread {
	public static final int MSG_NO_UPDATE = 17;
	public static final int MSG_UPDATE = 18;
	private Handler handler;

	public UpdateCheckVersionThread(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		Message msg = Message.obtain();
		msg.what = MSG_NO_UPDATE;
		try {
			int current = MyApp.app.getPackageManager().getPackageInfo(
					MyApp.app.getPackageName(), 0).versionCode;
			URL url = new URL(MyApp.app.getString(R.string.update_url));
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					url.openStream(), "UTF-8"));
			try {
				int newest = Integer.parseInt(reader.readLine().trim());
				StringBuilder description = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					description.append(line).append("\n");
				}
				if (newest > current) {
					msg.what = MSG_UPDATE;
					msg.obj = description.toString().trim();
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendMessage(msg);
	}
}
