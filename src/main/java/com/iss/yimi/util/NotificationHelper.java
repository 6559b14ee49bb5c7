/*
 * Gives out one shared NotificationHelper, created lazily on the first getInstance call, with
 * fields for a pending intent, remote views, a notification manager and a notification.
 */
package com.iss.yimi.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

public class NotificationHelper{
	private PendingIntent pendingIntent;
	private RemoteViews remoteViews;
	private NotificationManager notificationManager;
	private Notification notification;
	
	public static NotificationHelper instance = null;
	
	public static NotificationHelper getInstance(){
		if(instance == null){
			instance = new NotificationHelper();
		}
		return instance;
	}
	
	public void createNotification(Context context){
	}
	

}
