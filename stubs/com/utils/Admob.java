// Stand-in for the AdMob ad wrapper: ad services are not rebuilt here. It keeps what it is given
// and shows no ads.
package com.utils;

import android.app.Activity;
import android.widget.FrameLayout;

public class Admob
{
    private static Admob instance = null;

    public Activity activity = null;
    public FrameLayout frameLayout = null;
    public String bannerUnitId = null;
    public String interstitialUnitId = null;
    public String rewardedUnitId = null;

    public static Admob getInstance()
    {
        if (instance == null) instance = new Admob();
        return instance;
    }

    public void Init(Activity pActivity, FrameLayout pFrameLayout, String pBannerUnitId, String pInterstitialUnitId, String pRewardedUnitId)
    {
        activity = pActivity;
        frameLayout = pFrameLayout;
        bannerUnitId = pBannerUnitId;
        interstitialUnitId = pInterstitialUnitId;
        rewardedUnitId = pRewardedUnitId;
    }
}
