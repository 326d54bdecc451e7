package com.js.autochangers.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.SystemClock;

public class AlarmManagerUtils{
	
	public AlarmManagerUtils(int time_unit, int time, SharedPrefUtil prefs, AlarmManager am, PendingIntent sender) {
		
		long interval = 0;
		
		// Unit 2 is seconds and unit 1 is minutes (time 10 gives 600,000 ms). Unit 0 gives
		// time*1,440,000 ms. Any other unit leaves the interval at 0.
		if (prefs.getValue("PREF_TIME_UNIT", 0) == 0) {
			interval = time*1000*60*24;
		}else if (prefs.getValue("PREF_TIME_UNIT", 0) == 1) {
			interval = time*1000*60;
		}else if (prefs.getValue("PREF_TIME_UNIT", 0) == 2) {
			interval = time*1000;
		}
		
		am.setRepeating(AlarmManager.RTC,
				SystemClock.elapsedRealtime() + 1000, 
				interval, 
				sender);
	}
}
