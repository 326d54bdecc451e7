/*
 * Posts or removes a single status-bar notification, depending on the enable flag passed to the
 * constructor; tapping it starts ServiceFloating.
 */
package com.js.autochangers.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.js.autochangers.R;
import com.js.autochangers.floating.service.ServiceFloating;

public class NotificationUtil {

	/**
	 * notify and cancel use the same id, so passing false removes the notification that an earlier
	 * true posted.
	 */
	public final int ID_NOTIFICATION = 2018;
	
	public NotificationUtil(Context context, boolean enable) {
		Notification notification; 
        Intent notificationIntent = new Intent(context, ServiceFloating.class); 
        // With request code 0 and flags 0, any existing PendingIntent that matches this service
        // intent is returned.
        PendingIntent pendingIntent = PendingIntent.getService(context,0,notificationIntent,0);
        notification = new Notification(R.drawable.ic_launcher, 
        								context.getString(R.string.notification_text), 
        								System.currentTimeMillis());
        notification.setLatestEventInfo(context, 
        								context.getString(R.string.app_name), 
        								context.getString(R.string.notification_text), 
        								pendingIntent);
        // The ongoing flag keeps the notification from being swiped away, and auto cancel
        // dismisses it when tapped.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL; 
          
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 
        if (enable) notificationManager.notify(ID_NOTIFICATION, notification);
        else notificationManager.cancel(ID_NOTIFICATION);
	}
}
