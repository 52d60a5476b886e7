// Stand-in for the Play expansion file downloader library, which no registry here serves. Its
// licence check stands in for the licence server and always refuses, so the service stops itself
// without downloading anything.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String publicKey = getPublicKey();
        byte[] salt = getSALT();
        String alarmReceiver = getAlarmReceiverClassName();
        Log.i(TAG, "licence check: key of " + publicKey.length() + " characters, salt of " + salt.length
                + " bytes, alarm receiver " + alarmReceiver);
        if (!checkLicence(publicKey, salt)) {
            Log.i(TAG, "licence refused: nothing downloaded");
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** The licence server can't be had here: the check always refuses. */
    private boolean checkLicence(String publicKey, byte[] salt) {
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
