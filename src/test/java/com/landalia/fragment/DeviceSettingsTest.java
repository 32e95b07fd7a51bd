/*
 * Tests the device settings dialog opened from the settings list, and the sub-dialogs it leads to:
 * device info and setting screens, manager and door passwords, unlock times and way, fingerprint
 * and IC-card slots, the door PIN flag and device removal. open() adds devices, opens the page,
 * refreshes online states and taps the first row. Later steps click views in the newest dialog,
 * then either run the looper with idle or step its clock with later. toast() clears the shadow
 * after reading, so each check sees only toasts that are new. Timeouts are checked by stepping the
 * clock to just before and just after each deadline.
 */
package com.landalia.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.landalia.AppTestBase;
import com.landalia.PlayBackListActivity;
import com.landalia.activity.*;
import com.landalia.data.DataManager;
import com.landalia.global.FList;
import com.landalia.wheel.widget.WheelView;
import com.landalia.widget.NormalDialog;
import com.prinobex.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DeviceSettingsTest extends AppTestBase {
	/**
	 * The page from the last open(); tests change its mContact password so later commands fail.
	 */
	SettingFrag f;
	ListView devs;

	/** Adds devices (id, password pairs), opens Settings, refreshes and taps row 0. */
	private Dialog open(String... d) {
		// Arguments come in id and password pairs, so the count must be even; each device is named
		// Door plus its id.
		for (int i = 0; i < d.length; i += 2)
			addDevice(d[i], "Door" + d[i], d[i + 1]);
		f = openPage(R.id.btn_settings);
		// States are refreshed and the looper run before the tap, so the tap sees each device as
		// offline or online; the tap may show no dialog, and open() then returns null.
		FList.getInstance().updateOnlineState();
		idle();
		devs = f.getView().findViewById(R.id.lv_device);
		tapRow(devs, 0);
		return last();
	}

	private Dialog last() {
		return ShadowDialog.getLatestDialog();
	}

	private Dialog click(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
		return last();
	}

	private void ok(Dialog d) {
		((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Returns the latest toast text and resets the shadow, so null means no toast since the
	 * previous call.
	 */
	private String toast() {
		String t = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return t;
	}

	private String s(int id) {
		return activity.getString(id);
	}

	private String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Advances the main looper's clock by ms and runs whatever falls due, which is how timeouts
	 * are crossed.
	 */
	private void later(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Checks all 40 slot rows: row k-1 shows imageView1 only when k is in slots, which must be
	 * sorted ascending for binarySearch. With no slots given, every row must be unmarked.
	 */
	private void assertMarked(ListView lv, int... slots) {
		layout(lv);
		for (int k = 1; k <= 40; k++)
			assertEquals("slot " + k, Arrays.binarySearch(slots, k) >= 0, lv.getChildAt(k - 1)
					.findViewById(R.id.imageView1).getVisibility() == View.VISIBLE);
	}

	/** Fills three fields per case, saves and expects each case's toast. */
	private void expectToasts(Dialog d, int save, int[] fields, String[] in, int... tips) {
		// in holds three texts per case, one for each field. Cases run in order on the same
		// dialog, and a failure names the case by its first text.
		for (int i = 0; i < tips.length; i++) {
			for (int j = 0; j < 3; j++)
				((EditText) d.findViewById(fields[j])).setText(in[i * 3 + j]);
			click(d, save);
			assertEquals(in[i * 3], s(tips[i]), toast());
		}
	}

	/** Taps an IC slot, types the password and saves; returns the loading title (no idle). */
	private View card(ListView lv, int slot, String pwd) {
		// Slots count from 1, so slot 5 is row 4. The title is read before any idle, so the caller
		// can see the loading state.
		tapRow(lv, slot - 1);
		Dialog p = last();
		((EditText) p.findViewById(R.id.input_paw)).setText(pwd);
		p.findViewById(R.id.button2_text).performClick();
		return last().findViewById(R.id.title_text);
	}

	@Test
	public void deviceTapOpensSettingsForOnlineRightPasswordWithInfoAndScreens() {
		// 9999999 is offline, 7654321 has a wrong password, and 1234567 is correct. The first row
		// opens no dialog and toasts Device offline; the second toasts a password error, as do the
		// info replies 9998 and 9996.
		assertNull(open("9999999", "1", "7654321", "bad", "1234567", "123"));
		assertEquals("Device offline", toast());
		tapRow(devs, 1);
		assertNull(last());
		assertEquals(s(R.string.password_error), toast());
		for (int ack : new int[] { 9998, 9996 }) {
			broadcast(new Intent("com.vdp.ACK_RET_GET_DEVICE_INFO").putExtra("result", ack));
			assertEquals(s(R.string.password_error), toast());
		}
		assertNull(last());
		tapRow(devs, 2);
		Dialog d = last();
		assertTrue(d.isShowing());
		assertEquals("Door1234567", text(d, R.id.mailAdr));
		// The info dialog shows the versions answered for the device, and its id.
		Dialog info = click(d, R.id.btn_deviinfo);
		int[] ids = { R.id.text_curversion, R.id.text_uBootVersion, R.id.text_kernelVersion,
				R.id.text_rootfsVersion, R.id.tv_deviceid };
		String[] want = { "13.1.0.2", "3", "21", "7", "1234567" };
		for (int i = 0; i < 5; i++)
			assertEquals(want[i], text(info, ids[i]));
		int[] rows = { R.id.video, R.id.record_set, R.id.playback, R.id.change_motion,
				R.id.net_control, R.id.timesetting };
		Class<?>[] screens = { VideoControlActivity.class, RecordControlActivity.class,
				PlayBackListActivity.class, AlarmControlActivity.class, NetControlActivity.class,
				TimeZoneActivity.class };
		// Each row starts its screen with an intent carrying the device, and each screen's first
		// content view shows 1234567.
		for (int i = 0; i < 6; i++) {
			d.findViewById(rows[i]).performClick();
			Intent in = nextStartedActivity();
			assertEquals(screens[i].getName(), in.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), in)
					.setup().get();
			ViewGroup content = a.findViewById(android.R.id.content);
			assertEquals("1234567", ((TextView) content.getChildAt(0)).getText().toString());
		}
	}

	@Test
	public void managerPasswordChecksInOrderThenChangesStationAndContact() throws Exception {
		Dialog d = open("1234567", "123");
		versionCode(2);
		f.getView().findViewById(R.id.center_t).performClick();
		awaitUpdateCheck();
		last().cancel();
		// Cases in order: blank old; 11-digit old, too long; wrong old, 124; blank new; 11-digit
		// new; new with a letter; new with a leading 0, also rejected as not digits; blank repeat;
		// 888 against 889; then 888 twice succeeds.
		expectToasts(click(d, R.id.security_control), R.id.manager_save,
				new int[] { R.id.manager_oldpaw, R.id.manager_userpaw, R.id.manager_userpaw2 },
				new String[] { " ", "", "", "12345678901", "", "", "124", "", "", "123", " ", "",
						"123", "12345678901", "", "123", "12a", "", "123", "0123", "", "123",
						"888", " ", "123", "888", "889", "123", "888", "888" },
				R.string.input_old_device_pwd, R.string.old_pwd_too_long,
				R.string.paw_error_tip1, R.string.input_new_device_pwd, R.string.new_pwd_too_long,
				R.string.contact_pwd_must_digit, R.string.contact_pwd_must_digit,
				R.string.input_re_new_device_pwd, R.string.pwd_inconsistence,
				R.string.modify_success);
		// Success leaves a closed verification NormalDialog as the newest dialog and writes 888 to
		// both FList and the stored contact.
		assertTrue(last() instanceof NormalDialog);
		assertFalse(last().isShowing());
		assertEquals(s(R.string.verification), shadowOf((AlertDialog) last()).getTitle());
		assertEquals("888", FList.getInstance().get(0).contactPassword);
		assertEquals("888", DataManager.findContactByActiveUserAndContactId(activity, "1200345",
				"1234567").contactPassword);
		// After back, tapping the device builds a new settings dialog instead of reshowing the old
		// one.
		d.findViewById(R.id.back_btn).performClick();
		tapRow(devs, 0);
		assertNotSame(d, last());
		assertTrue(last().isShowing());
	}

	@Test
	public void unlockTimesQuerySetResendOnceThenFail() {
		// The time dialog starts at 0. Saving 3 and 5 shows a loading dialog that idle closes, and
		// reopening shows 3 and 5 again.
		Dialog d = open("1234567", "123"), t = click(d, R.id.opendoor_pwd);
		WheelView w1 = t.findViewById(R.id.wheelView1), w2 = t.findViewById(R.id.WheelView01);
		assertEquals(0, w1.getCurrentItem());
		w1.setCurrentItem(3);
		w2.setCurrentItem(5);
		t.findViewById(R.id.button2_text).performClick();
		Dialog load = last();
		assertTrue(load.isShowing());
		idle();
		assertFalse(load.isShowing());
		t = click(d, R.id.opendoor_pwd);
		assertEquals(3, ((WheelView) t.findViewById(R.id.wheelView1)).getCurrentItem());
		assertEquals(5, ((WheelView) t.findViewById(R.id.WheelView01)).getCurrentItem());
		later(2100);
		// The password is x while the dialog is built and p after it is sent. With p 123, loading
		// closes between 1.9 and 2.1 s with no toast; with x, it closes between 3.9 and 4.1 s with
		// the failure toast.
		for (String p : new String[] { "123", "x" }) {
			f.mContact.contactPassword = "x";
			load = click(click(d, R.id.opendoor_pwd), R.id.button2_text);
			f.mContact.contactPassword = p;
			boolean x = p.equals("x");
			later(1900);
			assertTrue(load.isShowing());
			later(200);
			assertEquals(x, load.isShowing());
			later(1800);
			assertEquals(x, load.isShowing());
			later(200);
			assertFalse(load.isShowing());
			assertEquals(x ? "命令失败!" : null, toast());
		}
	}

	@Test
	public void unlockWayQueriedOnTapSetByRowAndTitlesCardManager() {
		// The static way is 2 before opening, yet the first pass expects way 0, so the shown way
		// comes from the query made on tap. Way 0 titles the card manager as passwords and the
		// other ways as IC cards.
		SettingFrag.m_unlockway = 2;
		Dialog d = open("1234567", "123");
		int[] rb = { R.id.rb_way1, R.id.rb_way2, R.id.rb_way3 };
		int cur = 0;
		for (int w : new int[] { 2, 1, 0, 0 }) {
			Dialog ic = click(d, R.id.iccard_contral);
			assertEquals(s(cur == 0 ? R.string.password_mag : R.string.iccare_mag),
					text(ic, R.id.title_text));
			ic.findViewById(R.id.btn_back).performClick();
			Dialog u = click(d, R.id.modify_way);
			assertTrue(((RadioButton) u.findViewById(rb[cur])).isChecked());
			((RadioButton) u.findViewById(rb[w])).setChecked(true);
			click(u, R.id.button2_text);
			cur = w;
		}
	}

	@Test
	public void openDoorPasswordChecksAndStationAnswers() {
		// Cases: blank old; 9-digit old; 9-digit new; 11 against 12; 4321 twice saves. Afterwards
		// old 1234 with 5 and 5 is answered as a wrong old password, because the password is now
		// 4321.
		expectToasts(click(open("1234567", "123"), R.id.opendoor_pwd_set), R.id.opendoor_save,
				new int[] { R.id.opendoor_oldpaw, R.id.opendoor_userpaw, R.id.opendoor_userpaw2 },
				new String[] { "", "1", "1", "123456789", "1", "1", "1234", "123456789",
						"123456789", "1234", "11", "12", "1234", "4321", "4321", "1234", "5",
						"5" },
				R.string.password_error, R.string.password_error, R.string.password_error,
				R.string.pwd_inconsistence, R.string.modify_success, R.string.old_pwd_error);
	}

	@Test
	public void fingerprintsEnrolDeleteClearCancelAndTimeout() {
		// The manager has 40 slots. Tapping slot 3 shows two staged dialogs, the second already
		// closed, and then a success toast.
		Dialog m = click(open("1234567", "123"), R.id.fingerprint_control);
		ListView lv = m.findViewById(R.id.lv_manager);
		assertEquals(40, lv.getCount());
		int n = ShadowDialog.getShownDialogs().size();
		tapRow(lv, 2);
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		assertEquals(s(R.string.add_fingerprint1), text(shown.get(n), R.id.title_text));
		assertEquals(s(R.string.add_fingerprint2), text(shown.get(n + 1), R.id.title_text));
		assertFalse(shown.get(n + 1).isShowing());
		assertEquals(s(R.string.add_success), toast());
		// Slot 40 checks that the last row enrols as well.
		for (int k : new int[] { 16, 17, 32, 40 })
			tapRow(lv, k - 1);
		assertMarked(lv, 3, 16, 17, 32, 40);
		// Long-press and confirm on slot 3 deletes only that slot; clear with confirm then empties
		// every slot.
		longPressRow(lv, 2);
		ok(last());
		assertMarked(lv, 16, 17, 32, 40);
		click(click(m, R.id.btn_clear), R.id.button1_text);
		assertMarked(lv);
		// With password x, enrolment never completes. Backing out gives no failure toast even 36 s
		// later, while leaving it open closes it between 34.9 and 35.1 s with the failure toast.
		f.mContact.contactPassword = "x";
		toast();
		tapRow(lv, 0);
		Dialog e = last();
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(e.isShowing());
		later(36000);
		assertNull(toast());
		tapRow(lv, 0);
		e = last();
		later(34900);
		assertTrue(e.isShowing());
		later(200);
		assertFalse(e.isShowing());
		assertEquals(s(R.string.record_fingerprintfailed), toast());
		// The station answers the first stage only: the second stage keeps its own 35 s wait.
		tapRow(lv, 0);
		broadcast(new Intent("com.vdp.RET_FINGERPRINT_COMEIN_SUCCESS"));
		e = last();
		assertEquals(s(R.string.add_fingerprint2), text(e, R.id.title_text));
		later(35100);
		assertFalse(e.isShowing());
		assertEquals(s(R.string.record_fingerprintfailed), toast());
	}

	@Test
	public void icCardsPasswordEnrolDuplicateBadDigitsDeleteClear() {
		Dialog m = click(open("1234567", "123"), R.id.iccard_contral);
		ListView lv = m.findViewById(R.id.lv_manager);
		assertEquals(40, lv.getCount());
		// Empty and 9-digit passwords are refused with a password error.
		for (String bad : new String[] { "", "123456789" }) {
			card(lv, 5, bad);
			assertEquals(s(R.string.password_error), toast());
		}
		// The title is hidden while the card enrols and shows again once the looper runs, along
		// with the first-stage success toast.
		View title = card(lv, 5, "12");
		assertEquals(View.INVISIBLE, title.getVisibility());
		idle();
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(s(R.string.add_iccard1_success), toast());
		for (int k : new int[] { 9, 24, 25, 33 }) {
			card(lv, k, "1");
			idle();
		}
		assertMarked(lv, 5, 9, 24, 25, 33);
		// Slot 5 is already used, so the toast starts with the slot number. The password ab gets
		// the fixed IC Card error text.
		card(lv, 5, "7");
		idle();
		assertEquals("5 " + s(R.string.iccard_already_exitst), toast());
		card(lv, 6, "ab");
		idle();
		assertEquals("IC Card 密码错误!", toast());
		// Long-pressing row 4, which is slot 5, deletes it; clear with confirm empties every slot.
		longPressRow(lv, 4);
		ok(last());
		assertMarked(lv, 9, 24, 25, 33);
		click(click(m, R.id.btn_clear), R.id.button1_text);
		assertMarked(lv);
	}

	@Test
	public void openDoorPinFlagQueriedOnOpenAndFlippedByTap() {
		Dialog d = open("1234567", "123");
		ImageView box = d.findViewById(R.id.opendoor_img);
		SharedPreferences sp = activity.getSharedPreferences("prinobex_config", 0);
		// No tap first: the flag the station answered when the dialog opened. "01234" would
		// match the station's PIN if it were sent.
		String[] pins = { null, "01234", "1234", "0000", "1234" };
		// Pass 0 checks the state from opening, off. 01234 is refused with a password error and
		// stays off; 1234 turns it on, 0000 leaves it on, and 1234 again turns it off.
		for (int i = 0; i < pins.length; i++) {
			if (pins[i] != null) {
				Dialog p = click(d, R.id.opendoor_img);
				((EditText) p.findViewById(R.id.input_paw)).setText(pins[i]);
				click(p, R.id.button2_text);
				assertFalse(p.isShowing());
			}
			boolean on = i == 2 || i == 3;
			// The default is the opposite of the expected value, so the check fails if the key was
			// never written.
			assertEquals(on, sp.getBoolean("is_open_door", !on));
			assertEquals(on ? R.drawable.ic_checkbox_on : R.drawable.ic_checkbox_off,
					shadowOf(box.getDrawable()).getCreatedFromResId());
			assertEquals(i == 1 ? s(R.string.password_error) : null, toast());
		}
	}

	@Test
	public void removingDeviceShowsShutdownAndBusyToasts() {
		// Confirming removal closes the settings dialog and shows a waiting dialog with a button;
		// a busy reply toasts the busy text.
		Dialog d = open("1234567", "123");
		longPressRow(devs, 0);
		ok(last());
		assertFalse(d.isShowing());
		assertTrue(last().isShowing());
		assertNotNull(last().findViewById(R.id.button1_text));
		broadcast(new Intent("com.vdp.RET_DEVICE_BUSY"));
		assertEquals(s(R.string.device_busy_wait), toast());
	}
}
