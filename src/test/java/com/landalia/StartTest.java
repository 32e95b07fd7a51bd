/*
 * Checks the host activity's navigation. Home is visible at start and hidden while a page shows, a
 * recreated activity restores the open page, and each page's back button brings home back and
 * empties page_container. Broadcasts for an update and for exit then show an update dialog and
 * finish the activity.
 */
package com.landalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.landalia.fragment.InternalCall;
import com.landalia.fragment.SettingFrag;
import com.prinobex.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase {

	@Test
	public void homePageEntriesShowPagesAndBroadcastsSteerTheHost() {
		View home = activity.findViewById(R.id.home);
		assertEquals(View.VISIBLE, home.getVisibility());

		SettingFrag settings = openPage(R.id.btn_settings);
		assertNotNull(settings.getView().findViewById(R.id.lv_device));
		assertEquals(View.GONE, home.getVisibility());

		// Recreated (rotation): the restored page shows, and its back button (pageindex 5)
		// brings home back.
		controller.recreate();
		// recreate replaces the activity, so every view reference is read again from the new
		// instance.
		activity = controller.get();
		home = activity.findViewById(R.id.home);
		assertEquals(View.GONE, home.getVisibility());
		settings = (SettingFrag) activity.getFragmentManager().findFragmentById(R.id.page_container);
		assertTrue(settings.getView().isShown());
		settings.getView().findViewById(R.id.setting_back).performClick();
		idle();
		assertEquals(View.VISIBLE, home.getVisibility());
		// Going back also removes the page fragment, leaving page_container empty.
		assertNull(activity.getFragmentManager().findFragmentById(R.id.page_container));

		InternalCall call = openPage(R.id.btn_internal_call);
		assertNotNull(call.getView().findViewById(R.id.app_id));
		// Back on the page sends pageindex 5.
		call.getView().findViewById(R.id.btn_back).performClick();
		idle();
		assertEquals(View.VISIBLE, home.getVisibility());

		// The update broadcast carries the description for the alert it shows over the host.
		broadcast(new Intent("com.vdp.ACTION_UPDATE").putExtra("updateDescription", "v2"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		broadcast(new Intent("com.vdp.ACTION_EXIT"));
		assertTrue(activity.isFinishing());
	}
}
