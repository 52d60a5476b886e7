/*
 * Checks the DeviceAndSystem helper: device id, type, OS and country, opening links, the wake
 * lock, the high-performance Wi-Fi lock, the vibrator and the clipboard. Each test first launches
 * the game through GameLauncher, which has cleared the old instance. It then changes the
 * Robolectric shadows to steer each answer the helper gives.
 */
package com.utils;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.fenlania.zombiesafari.GameLauncher;
import com.fenlania.zombiesafari.ZombieSafari;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndSystemTest {
    private ZombieSafari game;
    private DeviceAndSystem device;

    /**
     * Sets both fields, and every test calls it before touching the helper.
     */
    private void launch() throws Exception {
        game = GameLauncher.launch().get();
        device = DeviceAndSystem.getInstance();
    }

    @Test
    public void deviceFactsComeFromImeiSerialBuildAndLocale() throws Exception {
        launch();
        // With Robolectric's default serial and no phone state permission, the id is the fixed
        // text "invalid id".
        assertEquals("invalid id", device.GetDeviceID());
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "AB12cd");
        // A serial gives "ser" plus the serial in lower case, so AB12cd becomes serab12cd.
        assertEquals("serab12cd", device.GetDeviceID());
        shadowOf(game.getApplication()).grantPermissions(READ_PHONE_STATE);
        shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("35X0");
        // Once READ_PHONE_STATE is granted, the telephony id wins over the serial set above: 35X0
        // gives imei35x0, again in lower case.
        assertEquals("imei35x0", device.GetDeviceID());

        ShadowBuild.setDevice("Gen");
        ShadowBuild.setModel("Pix 9");
        // Device and model are joined by a single space.
        assertEquals("Gen Pix 9", device.GetDeviceType());
        assertEquals("android " + Build.VERSION.SDK_INT, device.getOS());
        Locale before = Locale.getDefault();
        // The default locale is restored in finally, so a failing assertion cannot leave France as
        // the locale for later tests.
        try {
            Locale.setDefault(Locale.FRANCE);
            assertEquals("FR", device.getCountryCode());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void openUrlViewsItWhenConnectedElseToastsAndFails() throws Exception {
        launch();
        ConnectivityManager cm = game.getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network counts as online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // When online, OpenURL returns true and starts an ACTION_VIEW intent whose data is the
        // parsed URL.
        assertTrue(device.OpenURL("https://example.com/a"));
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/a"), view.getData());

        shadowOf(cm).setActiveNetworkInfo(null);
        int toasts = ShadowToast.shownToastCount();
        // With no active network it returns false, shows one toast that mentions an internet
        // connection and starts nothing. The first intent was already taken by
        // getNextStartedActivity, so null here means no new start.
        assertFalse(device.OpenURL("https://example.com/a"));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("internet connection"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void wakeLockIsHeldWhilePowerSaveIsOffAndReleased15sAfter() throws Exception {
        launch();
        device.SetAutoPowerSave(false);
        // A second call with false leaves the latest lock held, so repeated calls do not drop it.
        device.SetAutoPowerSave(false);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        device.SetAutoPowerSave(true);
        // After power save is turned back on, the lock is still held at 14.9 s of main looper time
        // and is released by 15.1 s. The release therefore waits on a delay of about 15 s run by
        // the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14_900));
        assertTrue(lock.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(lock.isHeld());
    }

    @Test
    public void radiosWifiLockAndVibrator() throws Exception {
        launch();
        WifiManager wifi = game.getSystemService(WifiManager.class);
        device.SetHighPerformanceWifiMode(true);
        // Asking twice still leaves one active Wi-Fi lock, and one call with false leaves none.
        device.SetHighPerformanceWifiMode(true);
        assertEquals(1, shadowOf(wifi).getActiveLockCount());
        device.SetHighPerformanceWifiMode(false);
        assertEquals(0, shadowOf(wifi).getActiveLockCount());

        Vibrator vibrator = game.getSystemService(Vibrator.class);
        assertTrue(device.HasVibrator());
        shadowOf(vibrator).setHasVibrator(false);
        assertFalse(device.HasVibrator());
        // Vibrate still reaches the vibrator for 250 ms, even though the vibrator now reports that
        // none is present.
        device.Vibrate();
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void clipboardTextOrNullWhenEmpty() throws Exception {
        launch();
        ClipboardManager clipboard = game.getSystemService(ClipboardManager.class);
        // Before any clip is set, and again after it is cleared, the helper returns null rather
        // than empty text.
        assertNull(device.getClipBoardText());
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "ZOMBIE42"));
        assertEquals("ZOMBIE42", device.getClipBoardText());
        clipboard.clearPrimaryClip();
        assertNull(device.getClipBoardText());
    }
}
