package com.js.autochangers.floatinglabel;

import android.view.View;

/**
 * Implemented by code that wants focus-change callbacks from a floating-label view.
 */
public interface OnFloatingLableFocusChangeListener {

	/**
	 * Notifies the listener when the view's focus changes
	 * @param v The view whose focus changed
	 * @param hasFocus If the view has focus
	 */
	public void onFocusChange(View v, boolean hasFocus);

}
