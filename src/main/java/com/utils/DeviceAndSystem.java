/*
 * Gathers device and system helpers behind one lazily created shared instance: local notifications
 * scheduled through AlarmManager and NotificationPublisher, notification permission prompts, wake
 * and Wi-Fi locks, network checks, device identity strings, vibration, local IP lookup and
 * clipboard reading. Init must run first with an activity, because most methods read the static
 * activity field, and on Android 13 and later Init registers the permission launcher. When
 * permission is missing, addLocalNotification stores one pending request, and the launcher
 * callback replays it once the user grants permission. onStart and onStop re-acquire and release
 * the wake lock only while automatic power saving is off.
 */
package com.utils;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Collections;

public class DeviceAndSystem
{
    private static DeviceAndSystem instance = null;

    private final boolean mDebugMode = false;
    private static Class<?> mainClass = null;
	/**
	 * Set by Init and read by most methods; until Init runs it is null, and getLocalIpAddress
	 * returns null in that case.
	 */
	public static ComponentActivity activity = null;

    /**
     * Small-icon resource id from Init; while it is still 0, sendLocalNotification falls back to
     * the application icon.
     */
    private int icon = 0;
    /**
     * True means no wake lock should be held; SetAutoPowerSave changes it, and onStart and onStop
     * consult it.
     */
    private boolean autoPowerSave = true;
    private PowerManager.WakeLock wakeLock = null;
    private WifiManager.WifiLock mWifiLock = null;

    /**
     * Cleared on the first prompt, so the system permission dialog is launched at most once per
     * instance.
     */
    private boolean mAskNotificationPermission = true;
    /**
     * Set before the version check, so channel creation is attempted only once per instance,
     * whatever the API level.
     */
    private boolean createdNotificationChannel = false;
    private String NOTIFICATION_CHANNEL_ID = "DEFAULT_CHANNEL_ID";
    private String NOTIFICATION_CHANNEL_NAME = "Default Category";
    
    public static DeviceAndSystem getInstance(){
    	
    	if(instance == null) instance = new DeviceAndSystem();
    	
    	return instance;
    }

    //methods for pause/resume
    public void onStart()
    {
        // Re-acquires the lock that onStop released, so the screen is kept on only while the
        // activity is started.
        if (wakeLock != null && !autoPowerSave) {
            wakeLock.acquire();
        }
    }

    public void onStop()
    {
        if (wakeLock != null && !autoPowerSave) {
            wakeLock.release();
        }
    }
    
    /**
     * AndroidX requires registerForActivityResult before the activity reaches STARTED, so Init
     * belongs early in the activity's setup; if registration throws, the launcher stays null and
     * hasNotificationPermission never prompts.
     */
    public void Init(ComponentActivity pActivity, Class<?> pMainClass, int pIcon){

        activity = pActivity;
        icon = pIcon;
        mainClass = pMainClass;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            log("notification: registerForActivityResult");
            try {
                mRequestPermissionLauncher = activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                    if (isGranted) {
                        log("notification permission granted");
                        // Replays the single request that addLocalNotification parked while
                        // permission was missing.
                        if (mPendingNotificationIdentifier != null) {
                            addLocalNotification(mPendingNotificationIdentifier, mPendingNotificationTime, mPendingNotificationTitle, mPendingNotificationMessage);
                            // Clearing the slot means the parked notification is scheduled only
                            // once, even if the callback fires again.
                            mPendingNotificationIdentifier = null;
                        }
                    }
                    else
                        log("notification permission not granted");
                });
            }
            catch (Exception ex) {
                log("registerForActivityResult e:"+ex);
            }
        }

        Log.i("game", "DeviceAndSysetem - Init/icon: " + icon);
    }

    //methods for local notifications
    private void createNotificationChannel(Context context) {
        if (createdNotificationChannel)
            return;
        createdNotificationChannel = true;

        // Channels exist only from Android 8.0; on earlier versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Android 12 and later require every PendingIntent to declare mutability. For example,
     * FLAG_UPDATE_CURRENT becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE on API 31 and stays
     * unchanged on API 30.
     */
    private int modifyPendingIntentFlag(int intentFlag)
    {
        int newIntentFlag = intentFlag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            newIntentFlag = intentFlag | PendingIntent.FLAG_IMMUTABLE;

        return newIntentFlag;
    }

    private ActivityResultLauncher<String> mRequestPermissionLauncher;
    /**
     * One pending slot: a second request made without permission overwrites the first, and a null
     * identifier means nothing is pending.
     */
    private String mPendingNotificationIdentifier;
    private int mPendingNotificationTime;
    private String mPendingNotificationTitle;
    private String mPendingNotificationMessage;

    /**
     * Returns true only when POST_NOTIFICATIONS is already granted. Otherwise it may launch the
     * prompt once and returns false right away; the user's answer arrives later in the callback
     * registered by Init.
     */
    public boolean hasNotificationPermission()
    {
        // check if we have permission to show notifications (only really need this on 33 but this api should exist everywhere)
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (mAskNotificationPermission && mRequestPermissionLauncher != null) {
                mAskNotificationPermission = false;
                mRequestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
        return false;
    }

    public void askPermissionForNotifications()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // askPermissionForNotifications only need to do if on android 13 or more
            hasNotificationPermission();
        }
    }

    /**
     * time is in seconds from now; for example, 3600 schedules the alert one hour ahead. The built
     * notification travels inside a broadcast intent, which NotificationPublisher receives when
     * the alarm fires.
     */
    public void addLocalNotification(String identifier, int time, String title, String message) {

        // check if we have permission to show notifications (only really need this on 33 but this api should exist everywhere)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasNotificationPermission()) {
            log("addLocalNotification: don't have notification permission. stored as pending");
            mPendingNotificationIdentifier = identifier;
            mPendingNotificationTime = time;
            mPendingNotificationTitle = title;
            mPendingNotificationMessage = message;
            return;
        }

        log("addLocalNotification id=" + identifier  + "  time = " + time + " title = " + title + " message = " + message);

        //notification channel
        createNotificationChannel(activity);

        //intent
        Intent intent = new Intent(activity, mainClass);

        //pending intent
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, modifyPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        //notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setContentText(message);

        Notification notification = builder.build();
        // Adds the default sound to whatever defaults the builder already set.
        notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;

        //AlarmManager
        Intent notificationIntent = new Intent(activity, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, identifier);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);

        log("addLocalNotification intent="+notificationIntent.toUri(0));
        // The request code comes from identifier.hashCode(), and PendingIntent matching ignores
        // extras. Scheduling the same identifier again therefore updates the existing
        // PendingIntent, and AlarmManager replaces its alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(activity, identifier.hashCode(), notificationIntent, modifyPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        Calendar calendar = Calendar.getInstance();
        // Adds the offset in seconds to the current wall-clock time; RTC_WAKEUP below wakes the
        // device at that absolute time.
        calendar.add(Calendar.SECOND, time);
        long futureInMillis = calendar.getTimeInMillis();

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // From API 19, alarms set with set() are inexact, so the system may deliver them somewhat
        // later than futureInMillis.
        alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, alarmIntent);
    }

    /**
     * Posts a notification that opens pMainClass. It works from the given context alone, so it
     * also works when Init never ran.
     */
    public void sendLocalNotification(Context context, Class<?> pMainClass) {

        // Everything uses the passed context rather than the static activity, which may still be
        // null here.
        createNotificationChannel(context);

        Intent intent = new Intent(context, pMainClass);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, modifyPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed by the channel id hash, so each call replaces the notification that the
        // previous call posted.
        notificationManager.notify(NOTIFICATION_CHANNEL_ID.hashCode(), builder.build());
    }

    public void cancelLocalNotifications(String identifier) {

        log("cancelLocalNotifications id=" + identifier);

        //AlarmManager
        Intent notificationIntent = new Intent(activity, NotificationPublisher.class);
        // Rebuilds a PendingIntent with the same target class and request code as
        // addLocalNotification; extras are not part of the match, so this finds and cancels the
        // alarm scheduled for that identifier.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(activity, identifier.hashCode(), notificationIntent, modifyPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(alarmIntent);
    }
    
    public boolean isActiveNetworkConnection(){
    	
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // True only when there is an active network and it reports connected; a null NetworkInfo
        // means no network.
        if(ni != null && ni.isConnected()){
        	return true;
        }
        return false;
    }
    
    /**
     * Returns true whenever a network is connected, even if starting the viewer throws, because
     * that exception is swallowed. Offline, it shows a toast and returns false.
     */
    public boolean OpenURL(String urlStr){
        boolean ret = false;
        
        if(isActiveNetworkConnection()){
            ret = true;
            
            try 
            {
            	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
            	activity.startActivity(i);
            } 
            catch(Exception e){
            }    
        }     
        else {           	
        	// The toast is posted to the UI thread because this method may be called from another
        	// thread.
        	activity.runOnUiThread(new Runnable() {
        		public void run() {
        			Toast.makeText(activity, "Unfortunately, the requested url is not available. Please, check your internet connection!", Toast.LENGTH_LONG).show();
        		}
        	});
        }
    	
    	return ret;
    }
        
    /**
     * A call with the current value does nothing. Turning saving off acquires a screen-bright wake
     * lock, created on first use. Turning it back on releases the lock after 15 seconds rather
     * than immediately.
     */
    public void SetAutoPowerSave(final boolean autoPowerSave)
    {
        if (this.autoPowerSave == autoPowerSave) return;

        this.autoPowerSave = autoPowerSave;

        try
        {
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My WakeLock");
            }

            if (!autoPowerSave) {
                wakeLock.acquire();
            }
            else {

                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        try
                        {
                            // The no-argument Handler binds to the current thread's looper, which
                            // is why it is created inside runOnUiThread; the release then runs on
                            // the UI thread 15000 ms later.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    try
                                    {
                                        wakeLock.release();
                                    }
                                    catch(Exception e)
                                    {
                                        Log.i("game", "SetAutoPowerSave - excep - " + e.toString());
                                    }
                                }
                            } , 15000L);
                        }
                        catch(Exception e)
                        {
                            Log.i("game", "SetAutoPowerSave - excep - " + e.toString());
                        }
                    }
                });
            }
        }
        catch(Exception e)
        {
            Log.i("game", "SetAutoPowerSave - excep - " + e.toString());
        }
    }
    
    /**
     * Prefers the telephony device id prefixed with "IMEI", then Build.SERIAL prefixed with "SER",
     * and otherwise "invalid id"; the result is lowercased. For example, serial "ABC123" gives
     * "serabc123". Exceptions from the telephony lookup, such as a SecurityException, are logged,
     * and the serial is tried next.
     */
    public String GetDeviceID() {
    	
    	String retStr = null;
    	
    	try 
    	{
    		TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
    		
    		if(telephonyManager != null) {
    			
    			String imei = telephonyManager.getDeviceId();

    			// An empty value and the fixed strings listed here are discarded, so the next
    			// source is tried.
    			if(imei != null && imei.length() == 0)imei = null;
    			if(imei != null && imei.equals("000000000000000"))imei = null;
    			if(imei != null && imei.equals("0"))imei = null;
    			
    			if(imei != null)retStr = "IMEI" + imei;
    		}
    	} 
    	catch(Exception e){
    		Log.i("game", "TelephonyManager error ex: " + e);
    	}
    	
    	// Build.VERSION.SDK is the API level as a string; it is parsed before comparing it with
    	// GINGERBREAD.
    	if(retStr == null && Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {

			String serial = Build.SERIAL;
			
			if(serial != null && serial.length() == 0)serial = null;
			if(serial != null && serial.equals("000000000000000"))serial = null;
			if(serial != null && serial.equals("0"))serial = null;
			if(serial != null && serial.equals("unknown"))serial = null;
			
			if(serial != null)retStr = "SER" + serial;
    	}
    	
    	if(retStr == null)retStr = "invalid id";
    	retStr = retStr.toLowerCase();
    	
    	return retStr;
    }
    
    public String GetDeviceType(){
    	
    	// Joins the device codename and the model with a space.
    	return Build.DEVICE + " " + Build.MODEL;
    }
    public String getOS(){
    	// Gives the API level, for example "android 33" on API 33.
    	return "android " + Build.VERSION.SDK_INT;
    }
    
    public String getCountryCode(){
    	
        java.util.Locale locale = java.util.Locale.getDefault();
        
    	// Locale.getCountry returns an empty string when the default locale has no region.
    	return locale.getCountry();
    }

    //methods for Vibrator
    public boolean HasVibrator() {
    	
    	// Vibrator.hasVibrator appeared in Honeycomb, so older devices are simply assumed to have
    	// one.
    	if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB){
    		return true;
    	}
    	
    	Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    	return  v.hasVibrator();
    }
    
    public void Vibrate(){
        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 250 milliseconds
        v.vibrate(250);
    }
    
    public String getLocalIp4Address() {
    	
    	return getLocalIpAddress(true);
    }
    public String getLocalIp6Address() {
        return getLocalIpAddress(false);
    }    

    /**
     * Returns the first matching non-loopback address in interface enumeration order. It returns
     * null when Init has not run, and an empty string when nothing matches or enumeration throws.
     * IPv6 results are limited to addresses that are not link-local, site-local or multicast, and
     * they are uppercased.
     */
    public String getLocalIpAddress(boolean isIp4) {
    	
    	if(activity == null)return null;
    	try {
    		
    		for(NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())){ 
    			for(InetAddress addr : Collections.list(intf.getInetAddresses())){ 
    				if (!addr.isLoopbackAddress()){ 
    					
    					boolean isIpv4 = addr.getHostAddress().indexOf(':') < 0;
    					
    					if (isIp4 && isIpv4) {
    						return addr.getHostAddress(); 
    					} 
    					
    					if (!isIp4 && !isIpv4) {
    						
    						String ip = addr.getHostAddress();
    						
    						if (!addr.isLinkLocalAddress() && !addr.isSiteLocalAddress() && !addr.isMulticastAddress()) {
    						
    							int delim = ip.indexOf('%');// drop ip6 zone suffix
    							// For example, "2001:db8::1%2" becomes "2001:DB8::1" once the zone
    							// suffix after '%' is cut off.
    							return delim<0 ? ip.toUpperCase() : ip.substring(0, delim).toUpperCase();
    						}
    					}			
    				} 
    			} 
    		} 
    	} catch (Exception ex) {} 
    	
    	return "";
    }    
    
    
    /**
     * A non-null mWifiLock means the lock is held, so a request matching the current state returns
     * at once. true with no lock creates and acquires one, and false releases it and clears the
     * field.
     */
    public void SetHighPerformanceWifiMode(boolean isHighPerfm) {
        if (isHighPerfm == (mWifiLock != null))
            return;
        try
        {
            if (mWifiLock == null) {
                // WifiManager.WIFI_MODE_FULL_LOW_LATENCY is supported only on API level >= 29.
                int wifiHardwareMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                        WifiManager.WIFI_MODE_FULL_LOW_LATENCY : WifiManager.WIFI_MODE_FULL_HIGH_PERF;

                WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
                mWifiLock = wm.createWifiLock(wifiHardwareMode, "My WifiLock");
                mWifiLock.acquire();
                log("wifilock acquired. isHeld()"+ mWifiLock.isHeld());
            } else {
                mWifiLock.release();
                log("wifilock released. isHeld()"+ mWifiLock.isHeld());
                mWifiLock = null;
            }
        }
        catch (Exception e) {
            Log.i("game", "SetHighPerformanceWifiMode - excep - " + e.toString());
        }
    }

    private void log(String msg) {
        // mDebugMode is a constant false, so these messages are not printed.
        if(mDebugMode)Log.i("xgame", "DeviceAndSystem - " + msg);
    }

    public String getClipBoardText() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Returns null when the clipboard is empty; otherwise the first item is coerced to text,
        // which also covers URI and intent items.
        if (clip == null || clip.getItemCount() == 0) return null;
        return clip.getItemAt(0).coerceToText(activity).toString();
    }
}
