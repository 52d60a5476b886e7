// Stand-in for the Cocos2d-x engine's renderer: it renders nothing and keeps the GL view's size.
package org.cocos2dx.lib;

import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer {
    public int mScreenWidth;
    public int mScreenHeight;

    /** No GL context exists without the engine, so there is no current GL. */
    public static GL10 getCurrentGL() {
        return null;
    }
}
