/*
 * Exercises the rows of the settings page: the alarm-push checkbox stored per account through
 * SharedPreferencesManager, the update check behind center_t, and the rows that open account info
 * and system settings, return home, log out and exit. An update check is started with a click and
 * waited on with awaitUpdateCheck before the newest AlertDialog is read.
 */
package com.landalia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalia.activity.AccountInfoActivity;
import com.landalia.activity.SettingSystemActivity;
import com.landalia.data.DBHelper;
import com.landalia.data.SharedPreferencesManager;
import com.prinobex.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingRowsTest extends AppTestBase {
	/**
	 * The account these tests run as; the push preference and the account info screen are keyed by
	 * it.
	 */
	static final String ACCOUNT = "1200345";

	private void tap(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	private AlertDialog check() throws Exception {
		tap(R.id.center_t);
		return await();
	}

	private AlertDialog await() throws Exception {
		awaitUpdateCheck();
		return latest();
	}

	/**
	 * Returns the drawable resource the checkbox background was created from, so the on and off
	 * images can be told apart.
	 */
	private int checkbox() {
		ImageView img = (ImageView) activity.findViewById(R.id.message_img);
		return shadowOf(img.getBackground()).getCreatedFromResId();
	}

	@Test
	public void receiveAlarmToggleIsStoredForTheAccount() {
		openPage(R.id.btn_settings);
		assertEquals(R.drawable.ic_checkbox_off, checkbox());
		tap(R.id.message_manager);
		assertEquals(R.drawable.ic_checkbox_on, checkbox());
		assertTrue(SharedPreferencesManager.getInstance().getIsMsgPush(activity, ACCOUNT));
		// After startApp gives a fresh host the box still reads on, so the value comes from the
		// stored preference.
		startApp();
		openPage(R.id.btn_settings);
		assertEquals(R.drawable.ic_checkbox_on, checkbox());
		tap(R.id.message_manager);
		assertEquals(R.drawable.ic_checkbox_off, checkbox());
		assertFalse(SharedPreferencesManager.getInstance().getIsMsgPush(activity, ACCOUNT));
	}

	@Test
	public void newerVersionIsShownOnceByTheMainScreen() throws Exception {
		openPage(R.id.btn_settings);
		activity.findViewById(R.id.center_t).performClick();
		AlertDialog checking = latest();
		// A second tap while the check is pending reuses the same checking dialog instead of
		// stacking another.
		activity.findViewById(R.id.center_t).performClick();
		assertSame(checking, latest());
		assertEquals(activity.getString(R.string.check_update), shadowOf(checking).getTitle());
		// When the check completes, the checking dialog closes and an update prompt shows the
		// description the check read.
		AlertDialog shown = await();
		assertFalse(checking.isShowing());
		assertTrue(shown.isShowing());
		assertEquals(activity.getString(R.string.update_prompt_title), shadowOf(shown).getTitle());
		assertEquals("New firmware for the door station.", message(shown));
	}

	@Test
	public void notNewerOrUnreadableSaysNoUpdateAndCancelDropsTheResult() throws Exception {
		String none = activity.getString(R.string.update_check_false);
		openPage(R.id.btn_settings);
		// With the version code at 2 the offered update is not newer, so the dialog gives the
		// no-update message.
		versionCode(2);
		AlertDialog d = check();
		assertTrue(d.isShowing());
		assertEquals(none, message(d));
		d.cancel();
		versionCode(1);
		// Moving the stub file away makes the update info unreadable; finally restores it even if
		// the check throws, so later tests still find it.
		File f = new File("stubs/update.txt"), off = new File("stubs/update.txt.off");
		assertTrue(f.renameTo(off));
		try {
			d = check();
		} finally {
			assertTrue(off.renameTo(f));
		}
		assertTrue(d.isShowing());
		assertEquals(none, message(d));
		d.cancel();
		AlertDialog checking;
		// Holding the main looper queue's lock while clicking and cancelling keeps the check from
		// posting its result until the dialog is cancelled. The result then arrives and is
		// dropped, leaving the cancelled dialog as the latest.
		synchronized (android.os.Looper.getMainLooper().getQueue()) {
			activity.findViewById(R.id.center_t).performClick();
			(checking = latest()).cancel();
		}
		assertSame(checking, await());
		assertFalse(checking.isShowing());
	}

	@Test
	public void accountSystemLogoutExitAndBackRows() {
		openPage(R.id.btn_settings);
		tap(R.id.user_info);
		Intent i = nextStartedActivity();
		assertEquals(AccountInfoActivity.class.getName(), i.getComponent().getClassName());
		ViewGroup root = Robolectric.buildActivity(AccountInfoActivity.class, i).setup().get()
				.findViewById(android.R.id.content);
		assertEquals(ACCOUNT, ((TextView) root.getChildAt(0)).getText().toString());
		tap(R.id.system_set);
		assertEquals(SettingSystemActivity.class.getName(),
				nextStartedActivity().getComponent().getClassName());
		// Stores a system message for the account with msgState 0 and broadcasts its arrival while
		// the page is open; going back must still show home.
		new DBHelper(activity).getWritableDatabase().execSQL(
				"INSERT INTO sys_message (activeUser, msgState) VALUES (?, 0)", new Object[] { ACCOUNT });
		broadcast(new Intent("com.vdp.RECEIVE_SYS_MSG"));
		tap(R.id.setting_back);
		assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.home).getVisibility());
		openPage(R.id.btn_settings);
		// Logout and exit each finish the activity; startApp supplies a new host between them.
		tap(R.id.logout_layout);
		assertTrue(activity.isFinishing());
		startApp();
		openPage(R.id.btn_settings);
		tap(R.id.exit_layout);
		assertTrue(activity.isFinishing());
	}
}
