package com.utils;

import javax.microedition.khronos.opengles.GL10;

/**
 * What the share helpers need from the game's GL view.
 */
public interface IShareHelper
{
    GL10 getCurrentGL();

    int getGLSurfaceWidth();

    int getGLSurfaceHeight();
}
