/*
 * Handles a broadcast by asking the shared DeviceAndSystem helper to post a local notification
 * aimed at the ZombieSafari activity class.
 */
package com.fenlania.zombiesafari;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utils.DeviceAndSystem;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		DeviceAndSystem.getInstance().sendLocalNotification(context, ZombieSafari.class);
	}

}
