/*
 * Tests SlipButton's drag callbacks: each test places the button sized to the bg bitmap, records
 * every position its change listener reports, and feeds it touch sequences whose x values come
 * from the bg and knob widths.
 */
package com.landalia.widget;

import static org.junit.Assert.*;

import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;

import com.landalia.AppTestBase;
import com.prinobex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class SlipButtonTest extends AppTestBase {
	private SlipButton btn;
	private final List<Integer> got = new ArrayList<Integer>();
	private int bg, knob, height;

	@Before
	public void place() {
		btn = new SlipButton(activity);
		bg = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg).getWidth();
		height = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg).getHeight();
		knob = BitmapFactory.decodeResource(activity.getResources(), R.drawable.online).getWidth();
		activity.addContentView(btn, new LayoutParams(bg, height));
		idle();
		btn.setOnChangeListener(new OnChangedListener() {
			public void OnChanged(int pos) {
				got.add(pos);
			}
		});
	}

	private boolean touch(int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		boolean taken = btn.dispatchTouchEvent(e);
		e.recycle();
		return taken;
	}

	private void drag(float from, float to) {
		// Only the down must be accepted; the move at the midpoint and the up at the target are
		// not checked.
		assertTrue(touch(MotionEvent.ACTION_DOWN, from, 10));
		touch(MotionEvent.ACTION_MOVE, (from + to) / 2, 10);
		touch(MotionEvent.ACTION_UP, to, 10);
	}

	@Test
	public void leftKnobDraggedPastTheRightKnobCallsLeft() {
		assertTrue(btn.getWidth() > 0);
		// With bg 100 and knob 30, this drags from 15 to 71, one pixel beyond bg - knob.
		drag(knob / 2, bg - knob + 1);
		assertEquals(Arrays.asList(SlipButton.CURSOR_POS_LEFT), got);
	}

	@Test
	public void mirrorGestureShortReleasesAndTouchesOffTheKnobs() {
		drag(bg - knob / 2, knob - 1);
		assertEquals(Arrays.asList(SlipButton.CURSOR_POS_RIGHT), got);
		got.clear();
		// Releases at exactly bg - knob and knob stop one pixel short of the earlier drags and
		// must report nothing.
		drag(knob / 2, bg - knob);
		drag(bg - knob / 2, knob);
		// A down below the view's height, or at mid-width, is not taken.
		assertFalse(touch(MotionEvent.ACTION_DOWN, knob / 2, height + 1));
		assertFalse(touch(MotionEvent.ACTION_DOWN, bg / 2, 10));
		assertTrue(got.isEmpty());
	}
}
