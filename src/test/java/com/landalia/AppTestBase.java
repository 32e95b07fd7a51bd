package com.landalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.landalia.activity.MainActivity;
import com.landalia.data.Contact;
import com.landalia.global.FList;
import com.landalia.thread.UpdateCheckVersionThread;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app the way a user does (MainActivity, its home page) and helps to drive it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startApp() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a home entry (R.id.btn_settings / R.id.btn_internal_call) and returns its page. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T openPage(int entryId) {
		activity.findViewById(entryId).performClick();
		idle();
		return (T) activity.getFragmentManager().findFragmentById(
				com.prinobex.R.id.page_container);
	}

	protected void broadcast(Intent intent) {
		activity.sendBroadcast(intent);
		idle();
	}

	/** Saves a device for the signed-in account, as the add-device screen does. */
	protected Contact addDevice(String id, String name, String password) {
		Contact contact = new Contact();
		contact.contactId = id;
		contact.contactName = name;
		contact.contactPassword = password;
		FList.getInstance().insert(contact);
		return contact;
	}

	/** Taps row position of a list, laying the list out first so its rows exist. */
	protected void tapRow(ListView list, int position) {
		layout(list);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()),
				position, position);
		idle();
	}

	protected void longPressRow(ListView list, int position) {
		layout(list);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		idle();
	}

	protected void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 4000);
	}

	/** Sets the versionCode that the update check compares with. */
	protected void versionCode(int code) {
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(
				activity.getPackageName()).versionCode = code;
	}

	/** Waits for running update checks, then runs what they posted. */
	protected void awaitUpdateCheck() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof UpdateCheckVersionThread)
				t.join(5000);
		idle();
	}

	protected Intent nextStartedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
