package com.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that DeviceAndSystem.addLocalNotification sets and posts the notification it
 * carries. The id comes from the identifier, so the same identifier replaces its own notification.
 */
public class NotificationPublisher extends BroadcastReceiver
{
    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String identifier = intent.getStringExtra(NOTIFICATION_ID);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(identifier.hashCode(), notification);
    }
}
