// Stand-in for the Google Analytics v3 SDK (not served): keeps fields and logs hits, sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker extends Tracker {

	private static EasyTracker sInstance;

	private EasyTracker() {
	}

	/**
	 * One tracker for the whole app, as in the SDK.
	 */
	public static synchronized EasyTracker getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	public void activityStop(Activity activity) {
		Log.i("GAv3", "activityStop " + activity.getClass().getSimpleName());
	}
}
