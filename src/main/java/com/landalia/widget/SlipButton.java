/*
 * Draws a background bitmap with two knob bitmaps, one resting at its left edge and one at its
 * right edge, and lets the user drag either knob across. A touch down on a knob records which knob
 * it is and starts the slide. Later move events update the finger position, and every handled
 * event requests a redraw, so onDraw places the dragged knob from that position. On release, the
 * listener is told only if the knob crossed into the other knob's slot. The touch handler and
 * onDraw share the onSlip, selectbtn and nowX fields.
 */
package com.landalia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prinobex.R;

public class SlipButton extends View implements View.OnTouchListener {
	public static int CURSOR_POS_MIDDLE = 0;
	public static int CURSOR_POS_LEFT = 1;
	public static int CURSOR_POS_RIGHT = 2;
	private boolean onSlip = false;
	private boolean isChgLsnOn = false;
	private float downX, nowX;

	private Rect btn_OnLine, btn_OffLine;

	private Bitmap bg_online, bg_offline, bg_main;
	private OnChangedListener ChgLsn;
	private int nowChoose = CURSOR_POS_MIDDLE;
	private int selectbtn = 0;

	public SlipButton(Context context) {
		super(context);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The three bitmaps must be decoded before any draw or touch, because both methods read their
	 * widths for positions and hit tests.
	 */
	private void init() {
		bg_online = BitmapFactory.decodeResource(getResources(),
				R.drawable.online);
		bg_offline = BitmapFactory.decodeResource(getResources(),
				R.drawable.offline);
		bg_main = BitmapFactory.decodeResource(getResources(), R.drawable.bg);

		btn_OnLine = new Rect(0, 0, bg_online.getWidth(), bg_online.getHeight());
		btn_OffLine = new Rect(bg_main.getWidth() - bg_offline.getWidth(), 0,
				bg_offline.getWidth(), bg_offline.getHeight());

		this.setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();

		canvas.drawBitmap(bg_main, 0, 0, paint);

		// While a knob is being dragged, only that knob is drawn; the other one reappears after
		// release.
		if (onSlip == true) {
			if (selectbtn == 1) {
				float x;
				// Example: with a 40 px left knob, a finger at 100 gives x = 100 - 20 = 80, and a
				// finger at 30 gives x = 15. x is then clamped at the right slot's left edge.
				if (nowX >= bg_online.getWidth()) {
					x = nowX - bg_online.getWidth() / 2;
				} else {
					x = nowX / 2;
				}

				if (x >= (bg_main.getWidth() - bg_offline.getWidth())) {
					canvas.drawBitmap(bg_online,
							bg_main.getWidth() - bg_offline.getWidth(), 4,
							paint);
				} else {
					canvas.drawBitmap(bg_online, x, 4, paint);
				}
			} else if (selectbtn == 2) {
				float x;
				// The right knob is offset by half its width up to its rest slot, drawn at the
				// slot beyond that, and clamped at 0 on the left.
				if (nowX <= (bg_main.getWidth() - bg_offline.getWidth())) {
					x = nowX - bg_offline.getWidth() / 2;
				} else {
					x = nowX;
				}

				if (x <= 0) {
					canvas.drawBitmap(bg_offline, 0, 4, paint);
				} else {
					if (nowX > (bg_main.getWidth() - bg_offline.getWidth())) {
						canvas.drawBitmap(bg_offline,
								bg_main.getWidth() - bg_offline.getWidth(),
								4, paint);
					} else {
						canvas.drawBitmap(bg_offline, x, 4, paint);
					}

				}
			}

		} else {
			canvas.drawBitmap(bg_online, 0, 4, paint);
			canvas.drawBitmap(bg_offline,
					bg_main.getWidth() - bg_offline.getWidth(), 4, paint);
		}

	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			System.out.println("bg main = " + bg_main.getWidth());
			System.out.println("get x = " + event.getX());

			// Touches outside the background area are not handled
			if (event.getX() > bg_main.getWidth() + 100
					|| event.getY() > bg_main.getHeight()) {
				selectbtn = 0;
				return false;
			}

			// Pick the left (online) or right (offline) knob under the finger
			if (event.getX() > 0 && event.getX() < bg_online.getWidth()) {
				selectbtn = 1;

				onSlip = true;
				downX = event.getX();
				nowX = downX;
			} else if (event.getX() > (bg_main.getWidth() - bg_online.getWidth())) {
				selectbtn = 2;
				onSlip = true;
				downX = event.getX();
				nowX = downX;
			} else {
				selectbtn = 0;
				return false;
			}

			break;
		case MotionEvent.ACTION_MOVE:
			nowX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			onSlip = false;

			// Releasing without crossing fires nothing. Because onSlip is now false, the redraw
			// puts both knobs back at rest.
			if (selectbtn == 1) {
				if (event.getX() > (bg_main.getWidth() - bg_offline.getWidth())) {

					if (ChgLsn != null)
						ChgLsn.OnChanged(CURSOR_POS_LEFT);
				}
			} else if (selectbtn == 2) {
				if (event.getX() < bg_online.getWidth()) {

					if (ChgLsn != null)
						ChgLsn.OnChanged(CURSOR_POS_RIGHT);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			onSlip = false;
			break;
		default:
			break;
		}
		// The redraw runs after every accepted event, so onDraw sees the latest nowX and onSlip.
		invalidate();
		return true;

	}

	public void setOnChangeListener(OnChangedListener listener) {
		isChgLsnOn = true;
		// The listener may stay null; both callbacks are guarded by a null check.
		ChgLsn = listener;
	}

	public int isNowChoose() {
		return nowChoose;
	}

	/**
	 * Stores the value that isNowChoose returns and requests a redraw.
	 */
	public void setNowChoose(int nowChoose) {
		this.nowChoose = nowChoose;
		invalidate();
	}
}
