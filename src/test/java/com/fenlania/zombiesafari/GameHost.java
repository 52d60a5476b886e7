/*
 * Drives the launcher activity through a full start with Robolectric. It reads the application and
 * the launcher class from the installed package rather than naming them. It then writes to
 * standard output the toast state, the window's fullscreen flag, the decor view's system UI flags
 * in hex and the content frame's view tree, and finally pauses, stops and destroys the activity.
 * It asserts nothing, so it fails only when a step throws.
 */
package com.fenlania.zombiesafari;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, which Android plays on a device: Robolectric creates the Application from the
 * manifest, and this starts the launcher activity that the manifest names, prints what the game
 * shows, then takes it down again. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // A manifest without a launcher entry leaves launch null and fails here. A launcher class
        // that is not an Activity fails in asSubclass with a ClassCastException.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("application: " + application.getClass().getName());
        System.out.println("launcher activity: " + launcher.getName());

        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch);
        // The chain ends with window focus gained, so anything the activity does on focus gain,
        // such as the immersive flags that StartTest checks, is already applied when the state is
        // printed.
        Activity activity = controller.create().start().resume().visible().windowFocusChanged(true).get();

        Toast toast = ShadowToast.getLatestToast();
        // Prints "toast shown: true (long)" for a long toast, "toast shown: true" for a short one
        // and "toast shown: false" when no toast was shown.
        System.out.println("toast shown: " + (toast != null) + (toast != null && toast.getDuration() == Toast.LENGTH_LONG ? " (long)" : ""));
        boolean fullscreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        System.out.println("window fullscreen: " + fullscreen);
        System.out.println("system UI flags: 0x" + Integer.toHexString(activity.getWindow().getDecorView().getSystemUiVisibility()));
        System.out.println("content frame:");
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) print(content.getChildAt(i), "  ");

        controller.pause().stop().destroy();
        System.out.println("paused, stopped and destroyed");
    }

    /**
     * Prints the view's class name, then each child of a group, depth first, with two more spaces
     * of indent. The frame's direct children therefore sit at two spaces and their children at
     * four.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
