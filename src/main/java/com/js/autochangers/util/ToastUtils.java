/*
 * Shows the message as a short toast in the given context.
 */
package com.js.autochangers.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void ToastShow(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
