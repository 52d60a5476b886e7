package com.fenlania.zombiesafari;

import com.utils.GameControllerInput;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches ZombieSafari as the host does. The com.utils helpers are process-wide singletons that
 * outlive one test's activity, so each launch starts them afresh.
 */
public final class GameLauncher {
    private GameLauncher() {
    }

    public static ActivityController<ZombieSafari> launch() throws Exception {
        GameControllerInput.getInstance().destroy();
        reset("DeviceAndSystem", "instance", null);
        reset("InappPurchase", "_instance", null);
        reset("InappPurchase", "sNativeInitialized", false);
        reset("GameControllerInput", "_instance", null);
        reset("GAnalytics", "instance", null);
        reset("AudioHelper", "instance", null);
        return Robolectric.buildActivity(ZombieSafari.class).create().start().resume().visible().windowFocusChanged(true);
    }

    private static void reset(String helper, String name, Object value) throws Exception {
        Field field = Class.forName("com.utils." + helper).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
