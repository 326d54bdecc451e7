/*
 * Returns the system language code and the default display's width and height, caching each size
 * in a static field after the first lookup.
 */
package com.js.autochangers.util;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;

public class DisplayUtil {

	public static String getLocal(Context mContext) {
		Locale systemLocale = mContext.getResources().getConfiguration().locale;
		return systemLocale.getLanguage();
	}

	private static int displayWidth = 0;
	private static int displayHeight = 0;

	@SuppressWarnings("deprecation")
	public static int getDisplayWidth(Context mContext) {
		// Zero means not cached yet. Once a size is set, later calls return that first value even
		// after rotation, because nothing resets it.
		if (displayWidth > 0) {
			return displayWidth;
		} else {
			Display display = ((WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			displayWidth = display.getWidth();

			return displayWidth;
		}
	}

	@SuppressWarnings("deprecation")
	public static int getDisplayHeight(Context mContext) {
		if (displayHeight > 0) {
			return displayHeight;
		} else {
			Display display = ((WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			displayHeight = display.getHeight();

			return displayHeight;
		}
	}
}
