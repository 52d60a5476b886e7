// Stand-in for the Cocos2d-x engine's activity, which is not part of this project: it builds the
// content frame with the GL view and nothing more. No renderer runs and nothing is drawn.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;

public abstract class Cocos2dxActivity extends ComponentActivity {
    protected Cocos2dxGLSurfaceView mGLSurfaceView;
    private FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
    }

    public FrameLayout getMainFrameLayout() {
        return mFrameLayout;
    }

    public Activity getActivity() {
        return this;
    }
}
