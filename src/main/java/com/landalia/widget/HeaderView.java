/*
 * Shows the same header picture for any device and switches a grey filter on or off.
 */
package com.landalia.widget;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.prinobex.R;

/**
 * A device's header picture, greyed when the device is shown as unavailable.
 */
public class HeaderView extends ImageView {

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void updateImage(String contactId, boolean isGray) {
		setImageResource(R.drawable.header_icon);
		if (isGray) {
			ColorMatrix matrix = new ColorMatrix();
			// Saturation 0 turns every colour into its grey, and clearColorFilter in the other
			// branch restores colour on a reused view.
			matrix.setSaturation(0);
			setColorFilter(new ColorMatrixColorFilter(matrix));
		} else {
			clearColorFilter();
		}
	}
}
