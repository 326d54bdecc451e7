/*
 * Converts dp to pixels from display metrics that init stores once; init must run before
 * dpToPixel.
 */
package com.js.autochangers.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class LayoutUtils {
	private final static String MDPI = "mdpi";
    private final static String HDPI = "hdpi";
    private final static String XHDPI = "xhdpi";
    private final static String LDPI = "ldpi";
    private static boolean isInited = false;
	private static DisplayMetrics displayMetrics;
	private static double density;
	
	public static int dpToPixel(double dp) {
		if (density == 0) {
			density = displayMetrics.density;
		}
		// The density is cached on first use and the product is truncated: 3 dp at density 2.75
		// gives 8 pixels.
		return (int) (density * dp);
	}
	
	public static void init(Context context) {
		if (!isInited) {
			init(context.getResources().getDisplayMetrics());
			isInited = true;
		}
	}
	
	public static void init(DisplayMetrics metrics) {
		if (!isInited) {
			displayMetrics = metrics;
			isInited = true;
		}
	}
}
