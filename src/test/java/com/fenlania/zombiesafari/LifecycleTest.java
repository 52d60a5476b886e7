/*
 * Checks how ZombieSafari reacts to lifecycle steps: when it asks for and gives up audio focus,
 * which activity results reach the GPlayService log tag, and whether a wake lock taken with power
 * saving off follows stop and start. Each test launches through GameLauncher, which resets the
 * shared helpers first.
 */
package com.fenlania.zombiesafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;

import com.utils.DeviceAndSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioManager.AudioFocusRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    @Test
    public void audioFocusFollowsPauseResumeAndFocusGainOnce() throws Exception {
        ActivityController<ZombieSafari> controller = GameLauncher.launch();
        ShadowAudioManager audio = shadowOf((AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE));
        // The launch itself makes a focus request, so the last request is the one from the
        // launch's resume and focus gain.
        AudioFocusRequest held = audio.getLastAudioFocusRequest();
        assertNotNull(held);
        assertEquals(AudioManager.STREAM_MUSIC, held.streamType);

        controller.pause();
        // Pausing gives focus up with the very listener that the request used.
        assertSame(held.listener, audio.getLastAbandonedAudioFocusListener());

        // Resuming without window focus makes no new request, so the last request is still the one
        // from the launch.
        controller.windowFocusChanged(false).resume();
        assertSame(held, audio.getLastAudioFocusRequest());

        // Regaining window focus after the resume makes a new request. A further loss and gain of
        // focus adds none, so only the first focus gain after a resume asks for focus.
        controller.windowFocusChanged(true);
        AudioFocusRequest retaken = audio.getLastAudioFocusRequest();
        assertNotSame(held, retaken);
        controller.windowFocusChanged(false).windowFocusChanged(true);
        assertSame(retaken, audio.getLastAudioFocusRequest());
    }

    @Test
    public void onlyPlayServiceRequestCodesReachGPlayService() throws Exception {
        ZombieSafari game = GameLauncher.launch().get();
        game.onActivityResult(10002, Activity.RESULT_OK, null);
        // 10002 produces one GPlayService line, with result -1, the value of Activity.RESULT_OK.
        // 10004 produces none.
        game.onActivityResult(10004, Activity.RESULT_OK, null);

        assertEquals(1, ShadowLog.getLogsForTag("GPlayService").size());
        assertEquals("onActivityResult request=10002 result=-1", ShadowLog.getLogsForTag("GPlayService").get(0).msg);
    }

    @Test
    public void wakeLockHeldBetweenStartAndStopWhileAutoPowerSaveIsOff() throws Exception {
        ActivityController<ZombieSafari> controller = GameLauncher.launch();
        DeviceAndSystem.getInstance().SetAutoPowerSave(false);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();

        // Stop releases the lock, and start takes the same lock again while auto power save stays
        // off.
        controller.pause().stop();
        assertFalse(lock.isHeld());
        controller.start();
        assertTrue(lock.isHeld());
    }
}
