/*
 * A NumberPicker whose value is the index into the adapter's texts.
 */
package com.landalia.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.landalia.adapter.DateNumericAdapter;

/**
 * A wheel of texts picked by index.
 */
public class WheelView extends NumberPicker {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewAdapter(DateNumericAdapter adapter) {
		// Cleared first so the old texts never have to fit the new range while the minimum and
		// maximum change.
		setDisplayedValues(null);
		setMinValue(0);
		// For the numbers 1 to 12, the indexes run from 0 to 11.
		setMaxValue(adapter.getItems().length - 1);
		setDisplayedValues(adapter.getItems());
	}

	public void setCyclic(boolean isCyclic) {
		setWrapSelectorWheel(isCyclic);
	}

	public void setCurrentItem(int index) {
		setValue(index);
	}

	public int getCurrentItem() {
		return getValue();
	}
}
