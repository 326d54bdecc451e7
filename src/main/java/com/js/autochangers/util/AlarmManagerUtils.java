package com.js.autochangers.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.SystemClock;

public class AlarmManagerUtils{
	
	public AlarmManagerUtils(int time_unit, int time, SharedPrefUtil prefs, AlarmManager am, PendingIntent sender) {
		
		long interval = 0;
		
		// Unit 2 is seconds, unit 1 is minutes (time 10 gives 600,000 ms) and unit 0 is hours
		// (time 24 gives 86,400,000 ms). Any other unit leaves the interval at 0.
		if (prefs.getValue("PREF_TIME_UNIT", 0) == 0) {
			interval = time*1000*60*60;
		}else if (prefs.getValue("PREF_TIME_UNIT", 0) == 1) {
			interval = time*1000*60;
		}else if (prefs.getValue("PREF_TIME_UNIT", 0) == 2) {
			interval = time*1000;
		}
		
		am.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + 1000, 
				interval, 
				sender);
	}
}
