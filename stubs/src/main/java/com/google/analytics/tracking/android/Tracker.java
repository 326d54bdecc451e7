// Stand-in for the Google Analytics v3 SDK (not served): keeps fields and logs hits, sends nothing.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private static final String TAG = "GAv3";

	private final Map<String, String> fields = new HashMap<String, String>();

	/**
	 * The value is kept and goes with every later hit, as "&cd" (screen name) does.
	 */
	public void set(String key, String value) {
		fields.put(key, value);
	}

	/**
	 * A hit is the kept fields overlaid with the hit's own parameters; it is logged, not sent.
	 */
	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		Log.i(TAG, "hit " + hit);
	}
}
