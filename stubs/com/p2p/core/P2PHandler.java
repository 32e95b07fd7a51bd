package com.p2p.core;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * Stand-in for the P2P SDK, the door stations it reaches and the sign-in behind it. It simulates
 * the door stations listed in stubs/p2p.properties (copied to the class path root) and answers
 * every call with "com.vdp." broadcasts sent through the Context given to p2pConnect. Ids that
 * are not listed behave as offline or unknown.
 */
public class P2PHandler {
	private static final int SLOTS = 40;
	private static P2PHandler mInstance;

	private Context mContext;
	private String mAccount = "";
	private final Map<String, Station> mStations = new LinkedHashMap<String, Station>();
	private final Random mRandom = new Random();

	/** State of one simulated door station. Slot arrays are indexed 1..40; index 0 is unused. */
	private static class Station {
		String password, version, openDoorPwd;
		String[] appIds;
		int uboot, kernel, mcu;
		boolean[] fingerprints = new boolean[SLOTS + 1];
		boolean[] cards = new boolean[SLOTS + 1];
		int unlockWay = 0, time1 = 2, time2 = 2, needPwdFlag = 0, lastRandom = 0;
	}

	public static synchronized P2PHandler getInstance() {
		if (mInstance == null) {
			mInstance = new P2PHandler();
			mInstance.loadSettings();
		}
		return mInstance;
	}

	/** Signs in: keeps the context, reloads the settings and all stations, returns the account. */
	public synchronized String p2pConnect(Context context) {
		mContext = context;
		loadSettings();
		return mAccount;
	}

	public synchronized int getFriendStatus(String id) {
		return mStations.containsKey(id) ? 1 : 0;
	}

	public synchronized String[] searchLocalDevices() {
		return mStations.keySet().toArray(new String[0]);
	}

	public synchronized void getDeviceVersion(String id, String pwd) {
		Station s = mStations.get(id);
		int ack = ackCode(s, pwd);
		send(intent("ACK_RET_GET_DEVICE_INFO").putExtra("result", ack));
		if (ack == 9997) {
			send(intent("RET_GET_DEVICE_INFO").putExtra("result", 0)
					.putExtra("cur_version", s.version).putExtra("iUbootVersion", s.uboot)
					.putExtra("iKernelVersion", s.kernel));
		}
	}

	public synchronized void checkPassword(String id, String pwd) {
		send(intent("ACK_RET_CHECK_PASSWORD").putExtra("result", ackCode(mStations.get(id), pwd)));
	}

	public synchronized void setDevicePassword(String id, String old, String newPwd) {
		Station s = mStations.get(id);
		int ack = ackCode(s, old);
		if (ack != 9997) {
			send(intent("ACK_RET_SET_DEVICE_PASSWORD").putExtra("result", ack));
		} else {
			s.password = newPwd;
			send(intent("RET_SET_DEVICE_PASSWORD").putExtra("result", 0));
		}
	}

	public synchronized void getBindAlarmId(String id, String pwd) {
		if (ackCode(mStations.get(id), pwd) != 9997) {
			send(intent("ACK_RET_GET_BIND_ALARM_ID").putExtra("result", 9999));
		} else {
			send(intent("RET_GET_BIND_ALARM_ID").putExtra("result", 0));
		}
	}

	public void sendCustomCmd(String id, String pwd, String data) {
		sendCustomCmd(id, pwd, data == null ? null : data.getBytes());
	}

	/** Runs one 'I','P','C','1' command on the station; see the cases for the byte layouts. */
	public synchronized void sendCustomCmd(String id, String pwd, byte[] data) {
		Station s = mStations.get(id);
		if (ackCode(s, pwd) != 9997 || data == null || data.length < 5 || data[0] != 'I'
				|| data[1] != 'P' || data[2] != 'C' || data[3] != '1') {
			return;
		}
		int cmd = arg(data, 4), sub = arg(data, 5), n = arg(data, 6);
		boolean inRange = n >= 1 && n <= SLOTS;
		switch (cmd) {
		case 0x02: // 02 00 n: enrol fingerprint n
			if (!inRange) {
				send(intent("RET_FINGERPRINT_COMEIN_FAILED"));
			} else {
				send(intent("RET_FINGERPRINT_COMEIN_SUCCESS"));
				s.fingerprints[n] = true;
				send(intent("RET_FINGERPRINT_COMEIN2_SUCCESS"));
			}
			break;
		case 0x03: // 03 00 n: delete fingerprint n
		case 0x05: // 05 00 n: delete IC card n
			boolean[] slots = cmd == 0x03 ? s.fingerprints : s.cards;
			if (inRange) {
				slots[n] = false;
			}
			sendList(s, cmd == 0x03);
			break;
		case 0x04: // 04 00 n d...: IC card n with password digits d (values 0..9)
			if (digits(data, 7) == null) {
				send(intent("RET_ICCARD_PAWSAVE_FAILED"));
			} else if (!inRange) {
				send(intent("RET_ICCARD_SAVE_FAILED"));
			} else if (s.cards[n]) {
				send(intent("RET_ICCARD_ALREADY_EXIST").putExtra("umber", n));
			} else {
				send(intent("RET_ICCARD_PAWSAVE_SUCCESS"));
				s.cards[n] = true;
				send(intent("RET_ICCARD_SAVE_SUCCESS"));
			}
			break;
		case 0x08: // 08 02 / 08 03: clear all fingerprints / IC cards
			if (sub == 0x02 || sub == 0x03) {
				Arrays.fill(sub == 0x02 ? s.fingerprints : s.cards, false);
				sendList(s, sub == 0x02);
			}
			break;
		case 0x09: // 09 a f e: open-door info
			openDoorInfo(s, data);
			break;
		case 0x0B: // 0B 01: query, 0B 00 t1 t2: set the unlock times
			if (sub == 0x00 && data.length >= 8) {
				s.time1 = arg(data, 6);
				s.time2 = arg(data, 7);
			}
			send(intent("RET_UPLOCK_TIME_SUCCESS").putExtra("timeval1", s.time1)
					.putExtra("timeval2", s.time2));
			break;
		case 0x0C: // 0C 03: query, 0C w: set the unlock way
			if (sub >= 0 && sub <= 2) {
				s.unlockWay = sub;
			}
			send(intent("RET_UNLOCK_WAY").putExtra("unlockway", s.unlockWay));
			break;
		case 0x11: // removed from the account
			send(intent("RET_DEVID_DELETE_SHOUTDOWN"));
			break;
		case 0x12: // 12 len o... n...: len old digits, then the new ones, as values 0..9
			String pin = digits(data, 6);
			if (sub >= 0 && pin != null && sub < pin.length()
					&& pin.substring(0, sub).equals(s.openDoorPwd)) {
				s.openDoorPwd = pin.substring(sub);
				send(intent("RET_MODIFY_PASSWORD_SUCCESS"));
			} else {
				send(intent("RET_MODIFY_PASSWORD_FAILED"));
			}
			break;
		case 0x18: // fingerprint list
		case 0x1B: // IC card list
			sendList(s, cmd == 0x18);
			break;
		case 0x1A: // app ids in slot order; an empty slot leaves its extra out
			Intent ids = intent("INTERNALCALL");
			for (int i = 0; i < s.appIds.length && i < 9; i++) {
				long appId = num(s.appIds[i], -1);
				if (appId >= 0) {
					ids.putExtra("mAppId" + (i + 1), (int) appId);
				}
			}
			send(ids);
			break;
		case 0x1F: // MCU version
			send(intent("MCUVERSION").putExtra("mcuver", s.mcu));
			break;
		default: // 0x19 (cancel enrolment) and unknown commands get no answer
			break;
		}
	}

	/** 09 a f e (e: 4 bytes, low byte first; missing bytes count as 0). a = 1 sets the PIN flag. */
	private void openDoorInfo(Station s, byte[] data) {
		long e = 0;
		for (int i = 10; i >= 7; i--) {
			e = (e << 8) | Math.max(arg(data, i), 0);
		}
		if (arg(data, 5) == 1 && e - s.lastRandom == num(s.openDoorPwd, Long.MIN_VALUE)) {
			s.needPwdFlag = Math.max(arg(data, 6), 0);
		}
		s.lastRandom = mRandom.nextInt(100000);
		send(intent("RET_GET_OPEN_DOOR_INFO").putExtra("cIsNeedPassWord", s.needPwdFlag)
				.putExtra("dwRandomNumber", s.lastRandom));
	}

	/** Sends the fingerprint or IC card list: slot k is bit (k-1)%8 of point((k-1)/8+1). */
	private void sendList(Station s, boolean fingerprints) {
		boolean[] slots = fingerprints ? s.fingerprints : s.cards;
		int[] points = new int[SLOTS / 8];
		for (int k = 1; k <= SLOTS; k++) {
			if (slots[k]) {
				points[(k - 1) / 8] |= 1 << ((k - 1) % 8);
			}
		}
		Intent intent = intent(fingerprints ? "RET_GET_FINGERPOINT_LIST" : "RET_GET_ICCARD_LIST");
		for (int i = 0; i < points.length; i++) {
			intent.putExtra("point" + (i + 1), points[i]);
		}
		send(intent);
	}

	/** 9998 for an unknown id, 9999 for a wrong password, 9997 when both are right. */
	private static int ackCode(Station s, String pwd) {
		return s == null ? 9998 : s.password.equals(pwd) ? 9997 : 9999;
	}

	/** The unsigned byte at index i, or -1 when the data is shorter. */
	private static int arg(byte[] data, int i) {
		return i < data.length ? data[i] & 0xFF : -1;
	}

	/** The bytes from index start as a digit string, or null if one is not a value 0..9. */
	private static String digits(byte[] data, int start) {
		StringBuilder sb = new StringBuilder();
		for (int i = start; i < data.length; i++) {
			if (arg(data, i) > 9) {
				return null;
			}
			sb.append((char) ('0' + arg(data, i)));
		}
		return sb.toString();
	}

	/** The number in value, or def when there is none. */
	private static long num(String value, long def) {
		try {
			return Long.parseLong(value.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static Intent intent(String name) {
		return new Intent("com.vdp." + name);
	}

	private void send(Intent intent) {
		if (mContext != null) {
			mContext.sendBroadcast(intent);
		}
	}

	/** (Re)reads /p2p.properties from the class path and starts every station afresh. */
	private void loadSettings() {
		Properties p = new Properties();
		InputStream in = P2PHandler.class.getResourceAsStream("/p2p.properties");
		try {
			if (in != null) {
				p.load(in);
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read p2p.properties", e);
		}
		mAccount = p.getProperty("account", "").trim();
		mStations.clear();
		for (String id : p.getProperty("devices", "").split(",")) {
			id = id.trim();
			Station s = new Station();
			s.password = p.getProperty(id + ".password", "").trim();
			s.appIds = p.getProperty(id + ".appids", "").split(",", -1);
			s.version = p.getProperty(id + ".version", "").trim();
			s.uboot = (int) num(p.getProperty(id + ".uboot"), 0);
			s.kernel = (int) num(p.getProperty(id + ".kernel"), 0);
			s.mcu = (int) num(p.getProperty(id + ".mcu"), 0);
			s.openDoorPwd = p.getProperty(id + ".opendoor", "").trim();
			if (id.length() > 0) {
				mStations.put(id, s);
			}
		}
	}
}
