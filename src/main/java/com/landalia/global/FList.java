package com.landalia.global;

import android.content.Intent;
import android.os.Handler;

import com.landalia.data.AppIDInfo;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.entity.LocalDevice;
import com.p2p.core.P2PHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account's contacts, the app-id aliases and the devices found on the local
 * network. Contact changes go to the database as well.
 */
public class FList {
	private static FList manager;
	private List<Contact> lists = new ArrayList<Contact>();
	private List<AppIDInfo> appIdList = new ArrayList<AppIDInfo>();
	private List<LocalDevice> localDevices = new ArrayList<LocalDevice>();

	public static synchronized FList getInstance() {
		if (manager == null) {
			manager = new FList();
		}
		return manager;
	}

	/**
	 * Loads the signed-in account's contacts and the app-id aliases from the database.
	 */
	public void reload() {
		lists = new ArrayList<Contact>(DataManager.findContactByActiveUser(
				MyApp.app, NpcCommon.mThreeNum));
		localDevices = new ArrayList<LocalDevice>();
		refreshidlist();
	}

	public int size() {
		return lists.size();
	}

	/**
	 * Returns null when position is out of range.
	 */
	public Contact get(int position) {
		if (position < 0 || position >= lists.size()) {
			return null;
		}
		return lists.get(position);
	}

	public List<Contact> list() {
		return lists;
	}

	public Contact isContact(String contactId) {
		for (Contact c : lists) {
			if (c.contactId.equals(contactId)) {
				return c;
			}
		}
		return null;
	}

	public void insert(Contact contact) {
		lists.add(contact);
		DataManager.insertContact(MyApp.app, NpcCommon.mThreeNum, contact);
	}

	public void update(Contact contact) {
		for (int i = 0; i < lists.size(); i++) {
			if (lists.get(i).contactId.equals(contact.contactId)) {
				lists.set(i, contact);
			}
		}
		DataManager.updateContact(MyApp.app, NpcCommon.mThreeNum, contact);
	}

	public void delete(Contact contact, int position, Handler handler) {
		lists.remove(contact);
		DataManager.deleteContact(MyApp.app, NpcCommon.mThreeNum,
				contact.contactId);
	}

	public void setIsClickGetDefenceState(String contactId, boolean state) {
		Contact contact = isContact(contactId);
		if (contact != null) {
			contact.isClickGetDefenceState = state;
		}
	}

	public List<AppIDInfo> appidlist() {
		return appIdList;
	}

	public void refreshidlist() {
		appIdList = DataManager.findAppIdInfos(MyApp.app);
	}

	/**
	 * Asks the P2P layer for each contact's state, then broadcasts com.vdp.GET_FRIENDS_STATE.
	 * MainThread calls this from its own thread, so it walks a copy of the list.
	 */
	public void updateOnlineState() {
		for (Contact c : new ArrayList<Contact>(lists)) {
			c.onLineState = P2PHandler.getInstance().getFriendStatus(c.contactId);
		}
		MyApp.app.sendBroadcast(new Intent("com.vdp.GET_FRIENDS_STATE"));
	}

	/**
	 * Devices on the local network that are not contacts become the local device list, then
	 * com.vdp.LOCAL_DEVICE_SEARCH_END is broadcast.
	 */
	public void searchLocalDevice() {
		List<LocalDevice> found = new ArrayList<LocalDevice>();
		for (String id : P2PHandler.getInstance().searchLocalDevices()) {
			if (isContact(id) == null) {
				LocalDevice device = new LocalDevice();
				device.contactId = id;
				found.add(device);
			}
		}
		localDevices = found;
		MyApp.app.sendBroadcast(new Intent("com.vdp.LOCAL_DEVICE_SEARCH_END"));
	}

	public List<LocalDevice> getLocalDevices() {
		return localDevices;
	}
}
