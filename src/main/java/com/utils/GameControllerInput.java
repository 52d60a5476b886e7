/*
 * Tracks connected joystick-class input devices and forwards their connection changes, key presses
 * and axis moves to native cocos2d-x code. After setContext and init, a single-thread scheduler
 * runs updateDevices every 2000 ms, which adds GameController entries for new joystick devices and
 * drops vanished ones. The activity passes key and generic motion events to dispatchKeyEvent and
 * dispatchGenericMotionEvent, which look up the controller by device id and ignore devices that
 * are not tracked. Every native call is queued on the Cocos2dxGLSurfaceView, so it runs on the GL
 * thread rather than the caller's. updateDevices and getController are synchronized because the
 * scheduler thread and event callers share mControllers.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GameControllerInput
{

    // debug
    private static boolean mDebug = false;

    private static void _log(String s) {
        if(mDebug) Log.i("xgame", "GameControllerInput - " +s);
    }

    private static GameControllerInput _instance = null;

    public  Activity activity = null;

    // mControllers
    private ArrayList<GameController> mControllers = new ArrayList<GameController>();

    public static GameControllerInput getInstance() {
        if (null == _instance) {
            _instance = new GameControllerInput();
        }
        return _instance;
    }

    /**
     * The scheduler is final and never recreated, so after destroy a later init cannot schedule
     * polling; the rejected schedule is swallowed by init's catch.
     */
    public void destroy() {
        if (mScheduler != null) {
            mScheduler.shutdown();
        }
    }

    public void setContext(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity)context;
    }

    /**
     * Does nothing until setContext has supplied an activity. Each call schedules another polling
     * task, first after 50 ms and then every 2000 ms.
     */
    public void init() {
        _log("GameControllerInput is inited"+" activity"+activity);
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        final Runnable f = new Runnable() {
                            public void run() {
                                updateDevices();
                            }
                        };

                        mScheduler.scheduleAtFixedRate(f, START_SCHEDULE_DELAY, PERIOD, TimeUnit.MILLISECONDS);
                    }
                    catch (Exception ex) {
                    }
                }
            });
        }
    }

    private final static int START_SCHEDULE_DELAY = 50;
    private final static int PERIOD = 2000;
    /**
     * A single worker thread, so updateDevices never runs concurrently with itself.
     */
    private final ScheduledExecutorService mScheduler = Executors.newScheduledThreadPool(1);

    public synchronized void updateDevices() {
        try {
            int ids[] = InputDevice.getDeviceIds();

            // Add any new ones
            for (int i = 0; null != ids && i < ids.length; ++i) {
                InputDevice device = InputDevice.getDevice(ids[i]);

                // A device is tracked only if its sources include all SOURCE_JOYSTICK bits and it
                // is not tracked already.
                if ( null != device && InputDevice.SOURCE_JOYSTICK == (device.getSources() & InputDevice.SOURCE_JOYSTICK) &&
                        null == getController(ids[i])) {
                    GameController controller = new GameController(device);
                    mControllers.add(controller);

                    final int connID = ids[i];
                    final int connType = controller.mType;
                    // The connect notice is queued for the GL thread; connID and connType are
                    // copied into final locals so the runnable can capture them.
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            nativeGamepadConnected(connID, connType);
                        }
                    });

                    _log("Device added: " + controller.mDevice.getName() + " " + connID + " " + connType + " sources = " + device.getSources());
                }
            }

            // Check if any have gone away; at most one is removed per call
            for (int i = 0 ; i < mControllers.size(); i++ ) {
                GameController controller = mControllers.get(i);
                if(null == controller) continue;

                // A controller counts as gone when its id is absent from the current id list; a
                // null list marks every tracked controller as gone.
                boolean hasGoneAway = true;
                for (int j = 0; null != ids && j < ids.length; ++j) {
                    if (controller.getId() == ids[j]) {
                        hasGoneAway = false;
                        break;
                    }
                }

                if (hasGoneAway) {
                    final int connID = controller.getId();
                    final int connType = controller.mType;
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            nativeGamepadDisconnected(connID, connType);
                        }
                    });

                    _log("Device removed: " + controller.getName());

                    // Returning right after the removal avoids index shifts. With two controllers
                    // unplugged at once, the second is dropped on the next poll, up to about 2
                    // seconds later.
                    mControllers.remove(i);
                    return;
                }
            }
        }
        catch (Exception ex) {
        }
    }

    // Common controller functions. Very useful.
    synchronized GameController getController(int deviceId) {
        // A linear search by device id; null means the device is not tracked, and both dispatch
        // methods then ignore the event.
        for (int i = 0; i < mControllers.size(); i++) {
            if (mControllers.get(i).getId() == deviceId)
                return mControllers.get(i);
        }

        return null;
    }

    /**
     * Always returns false, so the activity's normal key handling still runs. Only ACTION_DOWN and
     * ACTION_UP on tracked, non-system keys reach native code; other actions are dropped.
     */
    public boolean dispatchKeyEvent(final KeyEvent e) {

        _log("issystem1: "+e.isSystem() +" "+e.getKeyCode()+" "+e.getScanCode());
        if (e.isSystem()) {
            // Ignore system keys such as KEYCODE_HOME
            return false;
        }
        GameController controller = getController(e.getDeviceId());
        if (controller == null) return false;

        final int keyCode = e.getKeyCode();

        String deviceName = controller.getName();
        _log("dispatchKeyEvent deviceName: "+deviceName);

        final int connId = controller.getId();
        final int connType = controller.mType;

        switch (e.getAction()) {
            case KeyEvent.ACTION_DOWN: {

                if (keyCode >= 0) {
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            nativeGamepadButtonDown(connId, connType, keyCode);
                        }
                    });
                }

                break;
            }
            case KeyEvent.ACTION_UP: {
                if (keyCode >= 0) {
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            nativeGamepadButtonUp(connId, connType, keyCode);
                        }
                    });
                }

                break;
            }

            default:
                break;
        }

        return false;
    }

    public void dispatchGenericMotionEvent(MotionEvent e) {

        //  Check that the event came from a game controller
        if ((e.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0 ||
                e.getAction() != MotionEvent.ACTION_MOVE) {

            return;
        }

        GameController controller = getController(e.getDeviceId());
        if (controller == null) return;

        final InputDevice device = e.getDevice();

        // Every axis the device reports is sent on each event, not only the axes that changed.
        for (InputDevice.MotionRange range : device.getMotionRanges()) {
            // A joystick has at least two MotionRanges, MotionEvent.AXIS_X and MotionEvent.AXIS_Y.
            // Other axis values that may be supported include MotionEvent.AXIS_HAT_X, AXIS_HAT_Y,
            // AXIS_Z, AXIS_RX, AXIS_RY, AXIS_RZ, or AXIS_RTRIGGER.

            final int axis = range.getAxis();
            if (range != null) {
                // For example, with a flat of 0.1 an axis reading of 0.05 is sent as 0, while -0.3
                // is sent unchanged.
                float value = e.getAxisValue(axis);
                // values inside the flat region around the center are treated as zero
                if (Math.abs(value) <= range.getFlat()) {
                    value = 0.0f;
                }

                final float connAxisVal = value;
                final int connId = controller.getId();
                final int connType = controller.mType;

                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        nativeGamepadAxisValueChanged(connId, connType, axis, connAxisVal);
                    }
                });
            }
        }
    }
    /**
     * Implemented in native code and called only from runnables queued on the GL thread.
     */
    private static native void nativeGamepadConnected(int deviceid, int connectionType);
    private static native void nativeGamepadDisconnected(int deviceid, int connectionType);
    private static native void nativeGamepadButtonDown(int deviceid, int connectionType, int buttonCode);
    private static native void nativeGamepadButtonUp(int deviceid, int connectionType, int buttonCode);
    private static native void nativeGamepadAxisValueChanged(int deviceid, int connectionType, int axisCode, float axisValue);
}
