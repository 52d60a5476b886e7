/*
 * Wraps one Google Analytics tracker for sending event and custom-dimension hits. init must run
 * first to store the activity and tracker ID. The tracker is then built on first use and reused by
 * every later hit. Log output appears only while the debug flag is set.
 */
package com.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GAnalytics
{
	// ==========================================================================
	// Variables
	// ==========================================================================

	private static GAnalytics instance = null;
	/**
	 * Set by init and read when the tracker is first built.
	 */
	public static Activity activity = null;

	private Tracker mTracker;
	private String mTrackerID = "";
	private boolean mDebugMode = false;

	// ==========================================================================
	// Private Methods
	// ==========================================================================

	private void log(String msg)
	{
		if (mDebugMode)
		{
			Log.i("game", "GAnalytics - " + msg);
		}
	}

	// ==========================================================================
	// Public Methods
	// ==========================================================================

	public static GAnalytics getInstance()
	{
		if (instance == null)
		{
			instance = new GAnalytics();
		}
		return instance;
	}

	/**
	 * Once mTracker exists, a later init with a new ID has no effect on it, so init must come
	 * before the first hit.
	 */
	synchronized public Tracker getDefaultTracker()
	{
		if (mTracker == null)
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity);
			mTracker = analytics.newTracker(mTrackerID);
		}
		return mTracker;
	}

	public void init(Activity newActivity, String trackerID)
	{
		activity = newActivity;
		mTrackerID = trackerID;
		log("inited..");
	}

	public void sendEvent(String category, String action, String label, int value)
	{
		mTracker = getDefaultTracker();
		log("sendEvent: " + category + " " + action + " " + label);
		mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
	}

	/**
	 * When newSession is true, a session-start screen view is sent first, so the dimension hit
	 * falls in the new session.
	 */
	public void setDimension(int index, String value, boolean newSession)
	{
		mTracker = getDefaultTracker();
		mTracker.setScreenName("DefaultScreen");
		log("setDimension: " + value + " " + index + " " + newSession);
		if (newSession)
		{
			mTracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());
		}
		mTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(index, value).build());
	}
}
