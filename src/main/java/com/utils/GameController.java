package com.utils;

import android.view.InputDevice;

/**
 * A joystick device that GameControllerInput tracks. mType is the connection type that the native
 * side receives with every event.
 */
public class GameController
{
    public static final int CONNECTION_BUILT_IN = 0;
    public static final int CONNECTION_EXTERNAL = 1;

    public InputDevice mDevice;
    public int mType;

    public GameController(InputDevice device)
    {
        mDevice = device;
        mType = device.isExternal() ? CONNECTION_EXTERNAL : CONNECTION_BUILT_IN;
    }

    public int getId()
    {
        return mDevice.getId();
    }

    public String getName()
    {
        return mDevice.getName();
    }
}
