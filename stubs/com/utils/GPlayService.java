// Stand-in for the Google Play Games sign-in wrapper: sign-in services are not rebuilt here. It
// keeps the activity it is given and logs the activity results it receives.
package com.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class GPlayService
{
    private static GPlayService instance = null;

    public Activity activity = null;

    public static GPlayService getInstance()
    {
        if (instance == null) instance = new GPlayService();
        return instance;
    }

    public void init(Activity pActivity)
    {
        activity = pActivity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i("GPlayService", "onActivityResult request=" + requestCode + " result=" + resultCode);
    }
}
