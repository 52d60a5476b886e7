// Stand-in for Google Analytics' tracker: a hit is handed on as one log line (tag "Analytics")
// with the tracker id, the screen and the hit's parameters.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i("Analytics", "tracker=" + mTrackingId + " screen=" + mScreenName + " hit=" + params);
    }
}
