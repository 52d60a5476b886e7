/*
 * Checks how GameControllerInput turns a joystick's presence, keys and motion into native calls.
 * These are read back as lines on the libgame log tag, each holding the call name, device id,
 * connection type and values. A pad with id 7 is registered before each launch, so every test's
 * first line is its connection. Later lines come from input dispatched to the activity or from the
 * device poll, which does not run on the test thread, hence the polling wait.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fenlania.zombiesafari.GameLauncher;
import com.fenlania.zombiesafari.ZombieSafari;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameControllerInputTest {
    private static final int PAD = 7;
    private ShadowInputManager input;
    private ActivityController<ZombieSafari> controller;
    private ZombieSafari game;

    @Before
    public void launchWithPad() throws Exception {
        input = shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class));
        // Adding the pad before the launch makes its connection the first native line in every
        // test.
        input.addInputDevice(joystick(PAD));
        controller = GameLauncher.launch();
        game = controller.get();
        awaitLines(1);
    }

    @Test
    public void padIsConnectedAndItsKeysBecomeButtonEvents() throws Exception {
        // HOME from the pad and BUTTON_A from unknown device 99 produce no lines. Only the pad's
        // button down and up follow the connection line, carrying 96, the value of
        // KEYCODE_BUTTON_A, and connection type 1 because the pad is external.
        game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME, PAD));
        game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 99));
        game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, PAD));
        game.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, PAD));

        assertEquals(Arrays.asList("nativeGamepadConnected 7 1", "nativeGamepadButtonDown 7 1 96",
                "nativeGamepadButtonUp 7 1 96"), awaitLines(3));
    }

    @Test
    public void moveGivesOneAxisEventPerRangeWithFlatValuesAsZero() throws Exception {
        MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties() };
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, 0.05f);
        coords.setAxisValue(MotionEvent.AXIS_Y, -0.5f);
        // A single-pointer move from the pad's device id with joystick source. X sits at 0.05,
        // inside the range's flat of 0.1; Y sits at -0.5, outside it.
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties,
                new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1, PAD, 0, InputDevice.SOURCE_JOYSTICK, 0);
        // Robolectric's input event answers getDevice only with what it was given; Android looks it up.
        ((ShadowInputEvent) Shadow.extract(move)).setDevice(InputDevice.getDevice(PAD));
        game.dispatchGenericMotionEvent(move);

        // Each motion range of the device gives one axis line, axis 0 for X and axis 1 for Y. X,
        // being inside the flat, is sent as 0, while Y keeps -0.5.
        assertEquals(Arrays.asList("nativeGamepadConnected 7 1", "nativeGamepadAxisValueChanged 7 1 0 0",
                "nativeGamepadAxisValueChanged 7 1 1 -0.5"), awaitLines(3));
    }

    @Test
    public void goneDeviceIsDisconnectedByAPollAndNoPollRunsAfterDestroy() throws Exception {
        input.removeInputDevice(PAD);
        // Removing the pad produces no event to dispatch, so the disconnect line can only come
        // from the poll.
        assertEquals("nativeGamepadDisconnected 7 1", awaitLines(2).get(1));

        controller.pause().stop().destroy();
        input.addInputDevice(joystick(8));
        // After destroy, a new device 8 is added and 2.5 s pass. awaitLines(2) returns at once
        // because two lines already exist, so the exact size of 2 shows that no poll reported
        // device 8.
        Thread.sleep(2500);
        assertEquals(2, awaitLines(2).size());
    }

    private static InputDevice joystick(int id) {
        int source = InputDevice.SOURCE_JOYSTICK;
        // External, joystick source, with X and Y each ranging from -1 to 1, a flat of 0.1 and no
        // fuzz or resolution.
        return new InputDevice.Builder().setId(id).setName("pad").setExternal(true).setSources(source)
                .addMotionRange(MotionEvent.AXIS_X, source, -1, 1, 0.1f, 0, 0)
                .addMotionRange(MotionEvent.AXIS_Y, source, -1, 1, 0.1f, 0, 0).build();
    }

    private static KeyEvent key(int action, int code, int deviceId) {
        return new KeyEvent(0, 0, action, code, 0, 0, deviceId, 0, 0, InputDevice.SOURCE_GAMEPAD);
    }

    /** The native lines, once at least count are there or 3 s have passed. */
    private static List<String> awaitLines(int count) throws InterruptedException {
        List<String> lines = new ArrayList<>();
        // Polls every 50 ms for at most 60 rounds, rebuilding the list each time from a copy of
        // the tag's log so the walk sees a fixed snapshot. When time runs out it returns whatever
        // it has and leaves the check to the caller.
        for (int i = 0; i < 60 && lines.size() < count; i++) {
            Thread.sleep(50);
            lines.clear();
            for (ShadowLog.LogItem item : new ArrayList<>(ShadowLog.getLogsForTag("libgame"))) {
                lines.add(item.msg);
            }
        }
        return lines;
    }
}
