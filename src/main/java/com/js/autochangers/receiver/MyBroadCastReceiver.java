/*
 * Reacts only to the boot-completed broadcast. If the saved PREF_SERVICE flag is on, it restarts
 * ServiceFloating and registers the repeating AlarmReceiver alarm again with the saved time and
 * unit.
 */
package com.js.autochangers.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.js.autochangers.floating.service.ServiceFloating;
import com.js.autochangers.util.AlarmManagerUtils;
import com.js.autochangers.util.SharedPrefUtil;

public class MyBroadCastReceiver extends BroadcastReceiver { 
	private SharedPrefUtil pref = null;
	/**
	 * Fallback values used when nothing is stored yet.
	 */
	private int time = 10;
	private int time_unit = 2;
	private boolean service = false;
    
	@Override 
	public void onReceive(Context context, Intent intent) { 
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			pref = new SharedPrefUtil(context);
			service = pref.getValue("PREF_SERVICE", service);
			time = pref.getValue("PREF_TIME", time);
			time_unit = pref.getValue("PREF_TIME", time_unit);
			// Restore the service and the wallpaper alarm after reboot
			if (service) {
				context.startService(new Intent(context, ServiceFloating.class));
				AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				Intent alarmIntent = new Intent(context, AlarmReceiver.class);		
				// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent for any
				// equal AlarmReceiver intent, so setRepeating replaces such an alarm instead of
				// adding a second one.
				PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				new AlarmManagerUtils(pref.getValue("PREF_TIME_UNIT", 0), time, pref, am, sender);
			}
		}
	} 
}
