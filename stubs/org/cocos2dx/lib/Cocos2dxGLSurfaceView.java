// Stand-in for the Cocos2d-x engine's GL view: no renderer is set and nothing is drawn. Queued
// events run in order on a thread of their own, as they would on the GL thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView sInstance;
    private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor();
    public Cocos2dxRenderer mCocos2dxRenderer = new Cocos2dxRenderer();
    private int mMaxDPI;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public void setMaxDPI(int maxDPI) {
        mMaxDPI = maxDPI;
    }

    @Override
    public void queueEvent(Runnable r) {
        sGLThread.execute(r);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCocos2dxRenderer.mScreenWidth = w;
        mCocos2dxRenderer.mScreenHeight = h;
    }
}
