/*
 * Checks what the game shows at start: the long toast the application raises, the crash handler
 * the application puts in front of the previous default handler, and the fullscreen, immersive
 * window state that comes back when window focus returns.
 */
package com.fenlania.zombiesafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Six system UI visibility bits, together 5894 (0x1706). The tests compare only these bits, so
     * other bits the game sets do not matter.
     */
    private static final int IMMERSIVE = 1024 | 512 | 256 | 4096 | 4 | 2;

    @Test
    public void applicationShowsLongToastAndWrapsCrashesForThePreviousHandler() {
        // Robolectric created the application before the test ran, so the toast it showed is
        // already the latest one.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> received = new ArrayList<>();
        // The recorder goes in first, so the handler that onCreate installs takes it as the
        // previous handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> received.add(throwable));
        try {
            // Calling onCreate again installs a fresh handler over the recorder. The crash must
            // reach the recorder exactly once, as an Error whose message carries the build
            // fingerprint, with an empty stack trace and the crash as its cause.
            RuntimeEnvironment.getApplication().onCreate();
            RuntimeException crash = new RuntimeException("crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertEquals(1, received.size());
            Throwable wrapped = received.get(0);
            assertTrue(wrapped instanceof Error);
            assertEquals("Fingerprint: " + Build.FINGERPRINT, wrapped.getMessage());
            assertEquals(0, wrapped.getStackTrace().length);
            assertSame(crash, wrapped.getCause());
        } finally {
            // Restoring the original handler keeps the wrapper out of later tests.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void gameScreenIsFullscreenAndImmersiveAgainOnFocusGain() throws Exception {
        ActivityController<ZombieSafari> controller = GameLauncher.launch();
        ZombieSafari game = controller.get();
        View decor = game.getWindow().getDecorView();
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

        // Clearing every flag and then losing and regaining focus shows that the game sets the
        // immersive bits again on focus gain.
        decor.setSystemUiVisibility(0);
        controller.windowFocusChanged(false).windowFocusChanged(true);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
    }
}
