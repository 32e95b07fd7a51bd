/*
 * Callback receiving a SlipButton cursor position constant after a completed slide.
 */
package com.landalia.widget;

public interface OnChangedListener {
	void OnChanged(int selectbtn);
}
