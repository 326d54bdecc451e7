package com.js.autochangers.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class StringUtils {

	private static final String FONT_ASSET = "fonts/DejaVuSans.ttf";

	// Loaded from assets on first use and shared by every screen.
	private static Typeface typeface;

	/**
	 * Sets the app's typeface on the view and on every TextView (buttons and edit texts too) in
	 * the tree below it.
	 */
	public static void getCustomView(Context context, View view) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				getCustomView(context, group.getChildAt(i));
			}
		} else if (view instanceof TextView) {
			((TextView) view).setTypeface(typeface);
		}
	}
}
