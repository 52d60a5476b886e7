package com.utils;

import android.app.Activity;

/**
 * Keeps the activity, the GL helper and the file provider authority for the share calls of the
 * native game.
 */
public class ShareInterface
{
    private static ShareInterface instance = null;

    public Activity activity = null;
    public IShareHelper helper = null;
    public String fileProviderAuthority = null;

    public static ShareInterface getInstance()
    {
        if (instance == null) instance = new ShareInterface();
        return instance;
    }

    public void Init(Activity pActivity, IShareHelper pHelper, int pFileProviderAuthorityId)
    {
        activity = pActivity;
        helper = pHelper;
        fileProviderAuthority = pActivity.getString(pFileProviderAuthorityId);
    }
}
