/*
 * Holds the texts of the whole numbers from minValue to maxValue, index 0 first, for WheelView.
 */
package com.landalia.adapter;

import android.content.Context;

/**
 * The numbers min..max as texts, for a WheelView.
 */
public class DateNumericAdapter {
	private String[] items;

	public DateNumericAdapter(Context context, int minValue, int maxValue) {
		// For 1 and 12 this is 12 - 1 + 1 = 12 items, "1" to "12".
		items = new String[maxValue - minValue + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = Integer.toString(minValue + i);
		}
	}

	public String[] getItems() {
		return items;
	}
}
