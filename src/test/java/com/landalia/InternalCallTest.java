/*
 * Checks the internal-call page: the device list and its online states, the per-device dialog of
 * app ids, calling an app id through CallActivity, renaming app ids to aliases that DataManager
 * stores, and the page's responses to password, defence and Wi-Fi broadcasts. The helpers keep the
 * current device ListView in devs, take the newest dialog from ShadowDialog, and read each row as
 * its number text plus its name. Each test adds devices, opens the page, taps or long-presses
 * rows, runs the looper, and checks views, toasts, started intents and stored rows.
 */
package com.landalia;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landalia.activity.MainControlActivity;
import com.landalia.data.AppIDInfo;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.fragment.InternalCall;
import com.landalia.global.FList;
import com.landalia.global.MyApp;
import com.prinobex.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InternalCallTest extends AppTestBase {
	/**
	 * The device list of the page opened last; open() sets it, and the refresh test reads it again
	 * after the list is rebuilt.
	 */
	ListView devs;

	InternalCall open() {
		InternalCall p = openPage(R.id.btn_internal_call);
		devs = p.getView().findViewById(R.id.app_id);
		return p;
	}

	Dialog dlg() {
		return ShadowDialog.getLatestDialog();
	}

	ListView ids() {
		return dlg().findViewById(R.id.listView1);
	}

	/**
	 * Joins the row's tv_num text, if it has one, with its name: app-id rows give "1.305", and
	 * device rows, which have no tv_num, give just the name.
	 */
	String row(ListView l, int i) {
		layout(l);
		View v = l.getChildAt(i);
		TextView n = v.findViewById(R.id.tv_num);
		return (n == null ? "" : n.getText()) + ((TextView) v.findViewById(R.id.name)).getText().toString();
	}

	/**
	 * Starts CallActivity from the intent and returns the text of its first content child, which
	 * is what the call screen shows.
	 */
	String shown(Intent i) {
		ViewGroup c = Robolectric.buildActivity(CallActivity.class, i).setup().get().findViewById(android.R.id.content);
		return ((TextView) c.getChildAt(0)).getText().toString();
	}

	/**
	 * Types into the rename dialog and taps its confirm button; a blank entry leaves the dialog
	 * open.
	 */
	void alias(String s) {
		Dialog d = dlg();
		((EditText) d.findViewById(R.id.input_alias)).setText(s);
		d.findViewById(R.id.button2_text).performClick();
		idle();
	}

	/**
	 * The stored alias rows, which stay empty until a rename is confirmed.
	 */
	List<AppIDInfo> saved() {
		return DataManager.findAppIdInfos(MyApp.app);
	}

	@Test
	public void listsDevicesRefreshesOncePerPageAndBackGoesHome() {
		Contact gate = addDevice("1234567", "Gate", "123");
		Contact gone = addDevice("9999999", "Gone", "1");
		InternalCall p = open();
		assertEquals(2, devs.getCount());
		assertEquals("Gate", row(devs, 0));
		assertEquals("Gone", row(devs, 1));
		// Opening the page queries states: Gate becomes online, Gone stays at 0, and one local
		// device is found.
		assertEquals(1, gate.onLineState);
		assertEquals(0, gone.onLineState);
		List<?> found = FList.getInstance().getLocalDevices();
		assertEquals(1, found.size());
		// Detaching and reattaching keeps the same local-device list object, so recreating the
		// view does not query again.
		activity.getFragmentManager().beginTransaction().detach(p).commitNow();
		activity.getFragmentManager().beginTransaction().attach(p).commitNow();
		assertSame(found, FList.getInstance().getLocalDevices());

		Contact back = addDevice("7654321", "Back", "456");
		// The refresh broadcast rebuilds the list: the new Back row appears in row 2 and is marked
		// online.
		broadcast(new Intent("com.vdp.refresh.contants"));
		devs = p.getView().findViewById(R.id.app_id);
		assertEquals("Back", row(devs, 2));
		assertEquals(1, back.onLineState);

		// Back shows home; reopening the page yields a new local-device list, so each opening runs
		// a fresh query.
		p.getView().findViewById(R.id.btn_back).performClick();
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.home).getVisibility());
		open();
		assertNotSame(found, FList.getInstance().getLocalDevices());
	}

	@Test
	public void tapDeviceShowsStationAppIdsAndTapAgainCloses() {
		addDevice("1234567", "Gate", "123");
		addDevice("5555555", "Mute", "1");
		open();
		// Tapping Gate opens its two app ids numbered 1 and 2, and tapping the same row again
		// closes the dialog; Mute's dialog opens empty.
		tapRow(devs, 0);
		assertTrue(dlg().isShowing());
		assertEquals(2, ids().getCount());
		assertEquals("1.305", row(ids(), 0));
		assertEquals("2.306", row(ids(), 1));
		tapRow(devs, 0);
		assertFalse(dlg().isShowing());
		tapRow(devs, 1);
		assertTrue(dlg().isShowing());
		assertEquals(0, ids().getCount());
	}

	@Test
	public void tapAppIdCallsItByTheRowsOwnId() {
		addDevice("1234567", "Gate", "123");
		// A device with id 0305 supplies the name shown for app id 305. callId is the app id with
		// a leading 0 here, so 305 becomes 0305.
		addDevice("0305", "Hall", "");
		addDevice("7654321", "Back", "456");
		open();
		tapRow(devs, 0);
		tapRow(ids(), 0);
		Intent i = nextStartedActivity();
		assertEquals(CallActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("0305", i.getStringExtra("callId"));
		assertTrue(i.getBooleanExtra("isOutCall", false));
		// The intent marks an outgoing call of type 0, and the app-id dialog closes once the call
		// starts.
		assertEquals(0, i.getIntExtra("type", -1));
		assertEquals("Hall", shown(i));
		assertFalse(dlg().isShowing());

		tapRow(devs, 0);
		tapRow(ids(), 1);
		i = nextStartedActivity();
		// No device matches 0306, so the intent has no contactName and the call screen shows the
		// id itself.
		assertNull(i.getStringExtra("contactName"));
		assertEquals("0306", shown(i));

		// Back's dialog lists its own app id 308, and calling it uses 0308, so the call follows
		// the tapped row's id, not Gate's.
		tapRow(devs, 2);
		assertEquals("1.308", row(ids(), 0));
		tapRow(ids(), 0);
		assertEquals("0308", nextStartedActivity().getStringExtra("callId"));
	}

	@Test
	public void longPressRenamesAppIdAndKeepsAlias() {
		addDevice("1234567", "Gate", "123");
		open();
		tapRow(devs, 0);
		ListView l = ids();
		// Long-press opens a rename dialog prefilled with the current label, 305; a blank alias
		// keeps it open and stores nothing.
		longPressRow(l, 0);
		Dialog rename = dlg();
		assertEquals("305", ((EditText) rename.findViewById(R.id.input_alias)).getText().toString());
		alias(" ");
		assertTrue(rename.isShowing());
		assertTrue(saved().isEmpty());
		// A real alias closes the dialog, relabels row 1 in place, and stores one row.
		alias("Front door");
		assertFalse(rename.isShowing());
		assertEquals("1.Front door", row(l, 0));
		assertEquals(1, saved().size());

		// Closing and reopening Gate's dialog shows the stored alias for 305 and the plain id for
		// 306.
		tapRow(devs, 0);
		tapRow(devs, 0);
		l = ids();
		assertEquals("1.Front door", row(l, 0));
		assertEquals("2.306", row(l, 1));
		longPressRow(l, 0);
		// Renaming again updates the single stored row instead of adding a second one.
		alias("Side door");
		assertEquals(1, saved().size());
		assertEquals("Side door", saved().get(0).alias);
		assertEquals("1.Side door", row(l, 0));
	}

	@Test
	public void handlesPasswordDefenceAndWifiBroadcasts() {
		Contact gate = addDevice("1234567", "Gate", "123");
		open();
		// Password-check results are answered with toasts: 9999 gives Wrong password, and after
		// 9996 and 9998 the latest toast reads Insufficient permissions.
		broadcast(new Intent("com.vdp.ACK_RET_CHECK_PASSWORD").putExtra("result", 9999));
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		broadcast(new Intent("com.vdp.ACK_RET_CHECK_PASSWORD").putExtra("result", 9996));
		broadcast(new Intent("com.vdp.ACK_RET_CHECK_PASSWORD").putExtra("result", 9998));
		assertEquals("Insufficient permissions", ShadowToast.getTextOfLatestToast());
		// 9997 opens MainControlActivity only while the host is resumed; paused, the same result
		// starts nothing.
		broadcast(new Intent("com.vdp.ACK_RET_CHECK_PASSWORD").putExtra("result", 9997));
		assertEquals(MainControlActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		controller.pause();
		broadcast(new Intent("com.vdp.ACK_RET_CHECK_PASSWORD").putExtra("result", 9997));
		assertNull(nextStartedActivity());
		controller.resume();

		// One defence intent for Gate is reused with changing state extras. While
		// isClickGetDefenceState is false, state 4 adds no toast.
		Intent def = new Intent("com.vdp.RET_GET_REMOTE_DEFENCE").putExtra("contactId", "1234567");
		int toasts = ShadowToast.shownToastCount();
		broadcast(def.putExtra("state", 4));
		assertEquals(toasts, ShadowToast.shownToastCount());
		// With the flag set, a reply toasts and clears it: state 4 gives Network error and state 3
		// gives Wrong password, two toasts in all.
		gate.isClickGetDefenceState = true;
		broadcast(def);
		assertEquals("Network error", ShadowToast.getTextOfLatestToast());
		assertFalse(gate.isClickGetDefenceState);
		gate.isClickGetDefenceState = true;
		broadcast(def.putExtra("state", 3));
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertFalse(gate.isClickGetDefenceState);

		// Wi-Fi success refreshes states, so Gate is online again and the local-device list is
		// replaced.
		gate.onLineState = 0;
		Object found = FList.getInstance().getLocalDevices();
		broadcast(new Intent("com.vdp.SETTING_WIFI_SUCCESS"));
		assertEquals(1, gate.onLineState);
		assertNotSame(found, FList.getInstance().getLocalDevices());
	}
}
