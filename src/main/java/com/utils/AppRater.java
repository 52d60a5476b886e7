package com.utils;

import android.app.Activity;

/**
 * Keeps the activity and the app name for the rating calls of the native game.
 */
public class AppRater
{
    private static AppRater instance = null;

    public Activity activity = null;
    public String appName = null;

    public static AppRater getInstance()
    {
        if (instance == null) instance = new AppRater();
        return instance;
    }

    public void init(Activity pActivity, String pAppName)
    {
        activity = pActivity;
        appName = pAppName;
    }
}
