// Stand-in for the Unity Ads wrapper: ad services are not rebuilt here. It keeps what it is given
// and shows no ads.
package com.utils;

import android.app.Activity;

public class UnityAds
{
    private static UnityAds instance = null;

    public Activity activity = null;
    public String appId = null;

    public static UnityAds getInstance()
    {
        if (instance == null) instance = new UnityAds();
        return instance;
    }

    public void init(Activity pActivity, String pAppId)
    {
        activity = pActivity;
        appId = pAppId;
    }
}
