/*
 * Drives the settings and internal-call pages under Robolectric to check device handling: adding a
 * device through ThreeAddContactActivity, listing the account's devices with their online state,
 * long-press deletion, the app-id table that DataManager writes and FList reads, and the
 * MainThread refresher. Each test builds state with addDevice or DataManager, opens a page and
 * acts on its views. It then runs the main looper with idle and checks views, FList, the database
 * and the broadcast actions recorded by the shadow application. FList is a shared singleton, so
 * its contents reflect everything the page and the test have done so far.
 */
package com.landalia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landalia.activity.ThreeAddContactActivity;
import com.landalia.data.AppIDInfo;
import com.landalia.data.AppIDInfoDB;
import com.landalia.data.Contact;
import com.landalia.data.DBHelper;
import com.landalia.data.DataManager;
import com.landalia.global.FList;
import com.landalia.thread.MainThread;
import com.prinobex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DevicesTest extends AppTestBase {
	/**
	 * The application under Robolectric; its shadow records the broadcasts that sent() reads, and
	 * the DataManager calls use it as their Context.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void closeMainThread() {
		// Resets MainThread's static open flag after every test so one test's setting does not
		// carry into the next.
		MainThread.setOpenThread(false);
	}

	/**
	 * Returns the list's item count followed by the text of child i, so "2Gate" means two rows
	 * with Gate in row i. layout runs first so the ListView has built its children, and each child
	 * is expected to be a TextView.
	 */
	private String row(Fragment page, int list, int i) {
		ListView l = (ListView) page.getView().findViewById(list);
		layout(l);
		return l.getAdapter().getCount() + ((TextView) l.getChildAt(i)).getText().toString();
	}

	/**
	 * Collects the actions of the broadcasts sent through the application so far; the tests check
	 * only membership, not order.
	 */
	private List<String> sent() {
		List<String> a = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			a.add(i.getAction());
		return a;
	}

	private void type(ThreeAddContactActivity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private AppIDInfo info(String appid, String alias) {
		AppIDInfo i = new AppIDInfo();
		i.appid = appid;
		i.alias = alias;
		return i;
	}

	private void home() {
		// pageindex 5 is the value the pages' back buttons send, so this returns the host to its
		// home screen.
		broadcast(new Intent("com.vdp.ACTION_CHANGEPAGE").putExtra("pageindex", 5));
	}

	@Test
	public void addDeviceRowRefreshesAndItsScreenSavesForTheAccount() {
		// Tapping add_device refreshes states before the add screen opens: Back becomes online,
		// and FList reports one local device, 1234567, which is not in the list yet.
		Fragment page = openPage(R.id.btn_settings);
		Contact back = addDevice("7654321", "Back", "456");
		page.getView().findViewById(R.id.add_device).performClick();
		idle();
		assertEquals(1, back.onLineState);
		assertEquals(1, FList.getInstance().getLocalDevices().size());
		assertEquals("1234567", FList.getInstance().getLocalDevices().get(0).contactId);
		ThreeAddContactActivity add = Robolectric.buildActivity(
				ThreeAddContactActivity.class, nextStartedActivity()).setup().get();
		// Saving with an empty id only toasts, leaving the screen open and FList at its single
		// device.
		add.findViewById(R.id.save).performClick();
		assertEquals("Please enter the device ID", ShadowToast.getTextOfLatestToast());
		assertEquals(1, FList.getInstance().size());
		assertFalse(add.isFinishing());
		type(add, R.id.contact_id, "1234567");
		type(add, R.id.contact_name, "Gate");
		type(add, R.id.contact_pwd, "123");
		// With id, name and password filled, saving finishes the screen and sends both the
		// add-success and the contact-refresh broadcasts.
		add.findViewById(R.id.save).performClick();
		idle();
		assertTrue(add.isFinishing());
		assertTrue(sent().contains("com.vdp.ADD_CONTACT_SUCCESS"));
		assertTrue(sent().contains("com.vdp.refresh.contants"));
		// The new contact is stored under 1200345, the same value the settings page shows in
		// tv_count.
		Contact c = DataManager.findContactByActiveUserAndContactId(app, "1200345", "1234567");
		assertEquals("Gate", c.contactName);
		assertEquals("123", c.contactPassword);
		// The settings list now has two rows with Gate in row 1, and the internal-call page opened
		// after going home shows the same row.
		assertEquals("2Gate", row(page, R.id.lv_device, 1));
		home();
		assertEquals("2Gate", row(openPage(R.id.btn_internal_call), R.id.app_id, 1));
	}

	@Test
	public void settingsListsTheAccountsDevicesWithStateAndTheyPersist() {
		addDevice("1234567", "Gate", "123");
		// Back starts marked online, yet after the page opens Gate reads 1 and Back 0, so the
		// page's state query overwrites the values the contacts held.
		addDevice("999", "Back", "1").onLineState = 1;
		Contact other = new Contact();
		other.contactId = "555";
		// A contact stored under account 42 must not show on this page or be found under 1200345.
		DataManager.insertContact(app, "42", other);
		Fragment page = openPage(R.id.btn_settings);
		View v = page.getView();
		assertEquals("1200345", ((TextView) v.findViewById(R.id.tv_count)).getText().toString());
		assertEquals(180, v.findViewById(R.id.layout_lv).getLayoutParams().height);
		assertEquals("2Gate", row(page, R.id.lv_device, 0));
		assertEquals("2Back", row(page, R.id.lv_device, 1));
		FList f = FList.getInstance();
		assertEquals(1, f.get(0).onLineState);
		assertEquals(0, f.get(1).onLineState);
		assertTrue(sent().contains("com.vdp.GET_FRIENDS_STATE"));
		// Indexes past the end and negative indexes both give null instead of throwing.
		assertNull(f.get(2));
		assertNull(f.get(-1));
		// reload rebuilds the list from the database: both contacts return with their names and
		// passwords, and the other account's contact stays out.
		f.reload();
		assertEquals(2, f.size());
		assertEquals("Back", f.get(1).contactName);
		assertEquals("1", f.get(1).contactPassword);
		assertNull(DataManager.findContactByActiveUserAndContactId(app, "1200345", "555"));
	}

	@Test
	public void longPressDeleteRemovesTheDeviceEverywhere() throws Exception {
		addDevice("1234567", "Gate", "123");
		addDevice("7654321", "Back", "456");
		// The folder is named by account and device id. made records whether the sandbox allowed
		// creating it, so the folder check at the end runs only where setup worked.
		File dir = new File("/sdcard/PrinoBex/1200345/7654321");
		File f = new File(dir, "a.jpg");
		dir.mkdirs();
		boolean made = dir.isDirectory() && (f.exists() || f.createNewFile());
		Fragment page = openPage(R.id.btn_settings);
		// Long-pressing row 1 (Back) and confirming removes it from FList and the database and
		// sends the delete-shutdown broadcast; the list then shows only Gate.
		longPressRow((ListView) page.getView().findViewById(R.id.lv_device), 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, FList.getInstance().size());
		assertNull(DataManager.findContactByActiveUserAndContactId(app, "1200345", "7654321"));
		assertTrue(sent().contains("com.vdp.RET_DEVID_DELETE_SHOUTDOWN"));
		assertEquals("1Gate", row(page, R.id.lv_device, 0));
		if (made)
			assertFalse(dir.exists());
	}

	@Test
	public void appIdTableWorksThroughDataManagerAndFeedsFList() {
		// insert returns a positive row id on success. modify matches on appid, so 305 keeps its
		// position and takes the alias Front.
		assertTrue(DataManager.insertAppIdInfo(app, info("305", "Door")) > 0);
		DataManager.insertAppIdInfo(app, info("306", "Hall"));
		DataManager.modifyAppIdInfo(app, info("305", "Front"));
		FList f = FList.getInstance();
		f.refreshidlist();
		assertEquals(2, f.appidlist().size());
		assertEquals("305", f.appidlist().get(0).appid);
		assertEquals("Front", f.appidlist().get(0).alias);
		assertEquals("Hall", f.appidlist().get(1).alias);
		SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
		AppIDInfoDB t = new AppIDInfoDB(db);
		// Removes the 306 row and returns the count of deleted rows, 1.
		assertEquals(1, t.deleteByDeviceId("306"));
		// With the unique index in place, a second 305 row fails and insert reports this as -1
		// instead of throwing; the reloaded list then holds only 305.
		db.execSQL("CREATE UNIQUE INDEX u ON app_id_info(appid)");
		assertEquals(-1, t.insert(info("305", "Again")));
		f.refreshidlist();
		assertEquals(1, f.appidlist().size());
	}

	@Test
	public void mainThreadStartsOnceAndRefreshesWhileInternalCallIsResumed() throws Exception {
		// Robolectric has already run onCreate before the test, so this second call checks that
		// exactly one MainThread exists afterwards and that it is a live daemon.
		app.onCreate();
		List<Thread> ts = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof MainThread)
				ts.add(t);
		assertEquals(1, ts.size());
		Thread t = ts.get(0);
		assertTrue(t.isDaemon() && t.isAlive());
		openPage(R.id.btn_internal_call);
		Contact c = addDevice("1234567", "Gate", "123");
		// The interrupt wakes the thread. With the internal-call page open it sets Gate online
		// within the 100 polls of 10 ms, about one second.
		t.interrupt();
		for (int i = 0; i < 100 && c.onLineState == 0; i++)
			Thread.sleep(10);
		assertEquals(1, c.onLineState);
		// After going home the same wake-up leaves the state at 0, so the thread refreshes only
		// while the internal-call page is resumed.
		home();
		c.onLineState = 0;
		t.interrupt();
		Thread.sleep(300);
		assertEquals(0, c.onLineState);
	}
}
