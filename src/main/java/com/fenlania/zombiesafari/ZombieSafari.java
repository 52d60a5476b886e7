/*
 * Hosts a Cocos2d-x game in a full-screen activity: it loads the native "game" library, then in
 * onCreate hands the activity to a set of helper singletons. Lifecycle callbacks forward to those
 * helpers. Audio pauses in onPause and resumes only when the activity is both resumed and focused,
 * which is tracked through the shared hasFocus and resumeOnWindowFocusChanged flags. Immersive
 * mode is reapplied on focus gain and whenever the status bar reappears. Key and motion events
 * reach the controller helper before normal dispatch.
 */
package com.fenlania.zombiesafari;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.utils.Admob;
import com.utils.AppRater;
import com.utils.AudioHelper;
import com.utils.DeviceAndSystem;
import com.utils.FileHelper;
import com.utils.GAnalytics;
import com.utils.GPlayService;
import com.utils.GameControllerInput;
import com.utils.IShareHelper;
import com.utils.InappPurchase;
import com.utils.ShareInterface;
import com.utils.UnityAds;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class ZombieSafari extends Cocos2dxActivity implements IShareHelper {
    /**
     * Static switch for _log; while false, nothing is written to the log.
     */
    public static boolean mDebugMode = false;
    private final String ADMOB_INTERSTITIAL_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    private final String ADMOB_REWARDED_UNIT_ID = "YOUR_ADMOB_REWARDED_UNIT_ID";
    private final String GA_TRACKER_ID = "YOUR_GA_TRACKER_ID";
    private final String UNITYADS_APP_ID = "YOUR_UNITYADS_APP_ID";
    private final String APP_NAME = "Zombie Safari";
    private final String APP_PACKAGE_NAME = "com.fenlania.zombiesafari";
    private final String CODE_PART_1 = "YOUR_LICENSE_KEY_SEGMENT_A";
    private final String CODE_PART_2 = "YOUR_LICENSE_KEY_SEGMENT_C";
    private final String CODE_PART_3 = "YOUR_LICENSE_KEY_SEGMENT_B";
    private final String CODE_PART_4 = "YOUR_LICENSE_KEY_SEGMENT_D";
    /**
     * Set to this activity in onCreate, before super.onCreate runs.
     */
    private ZombieSafari _instance = null;
    /**
     * Set when onResume ran without window focus, so onWindowFocusChanged resumes audio later;
     * cleared once audio has been resumed.
     */
    boolean resumeOnWindowFocusChanged = true;
    /**
     * Last value from onWindowFocusChanged; it starts true, so an onResume before any focus event
     * resumes audio at once.
     */
    boolean hasFocus = true;

    static {
        // Runs when the class is loaded, so the native library is present before any instance is
        // created.
        System.loadLibrary("game");
    }

    /**
     * Returns a constant false.
     */
    public static boolean isCloudSyncDisabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        _log("onCreate");
        // Set before super.onCreate builds the GL view so the game starts without a status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The cutout mode field only exists from API 28; short edges lets the window extend
            // into the cutout area.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        this._instance = this;
        // The surface view is used right after this call, so these lines depend on super.onCreate
        // having built it.
        super.onCreate(savedInstanceState);
        this.mGLSurfaceView.setMaxDPI(280);
        // Asks the GL view to keep its EGL context across pauses, so GL resources need not be
        // rebuilt on resume unless the device drops the context.
        this.mGLSurfaceView.setPreserveEGLContextOnPause(true);
        setImmersiveMode();
        setSystemUiVisibilityChangeListener();
        FileHelper.getInstance().setContext(this);
        AudioHelper.getInstance().setContext(this);
        // Gets this class and the notification icon resource along with the activity.
        DeviceAndSystem.getInstance().Init(this, ZombieSafari.class, R.drawable.ic_notification);
        ShareInterface.getInstance().Init(this, this, R.string.app_share_file_provider);
        UnityAds.getInstance().init(this, UNITYADS_APP_ID);
        Admob.getInstance().Init(this, getMainFrameLayout(), null, ADMOB_INTERSTITIAL_UNIT_ID, ADMOB_REWARDED_UNIT_ID);
        AppRater.getInstance().init(this, getResources().getString(R.string.app_name));
        // Sets the billing key segments on InappPurchase, then initialises it.
        initIAPBillingInterface();
        GPlayService.getInstance().init(this);
        GAnalytics.getInstance().init(this, GA_TRACKER_ID);
        GameControllerInput.getInstance().setContext(this);
        // The context is set first, then init is called.
        GameControllerInput.getInstance().init();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The helper sees each key event, but the return value comes only from the superclass, so
        // the helper cannot mark the event as handled.
        GameControllerInput.getInstance().dispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        GameControllerInput.getInstance().dispatchGenericMotionEvent(event);
        return super.dispatchGenericMotionEvent(event);
    }

    private void _log(String msg) {
        if (mDebugMode) {
            Log.i("xgame", "zombisafari - " + msg);
        }
    }

    @Override
    protected void onPause() {
        _log("onPause");
        // Any exception from super.onPause or the audio helper is caught and only logged while
        // debug mode is on, so it does not propagate.
        try {
            super.onPause();
            AudioHelper.getInstance().onPause();
        } catch (Exception e) {
            _log("drivingdead onPause - " + e.toString());
        }
    }

    @Override
    protected void onResume() {
        _log("onResume - " + this.hasFocus + " " + this.resumeOnWindowFocusChanged);
        try {
            super.onResume();
            // Example: if a dialog holds focus when onResume runs, hasFocus is false, audio stays
            // paused and the flag is set for onWindowFocusChanged(true).
            if (this.hasFocus) {
                AudioHelper.getInstance().onResume();
                this.resumeOnWindowFocusChanged = false;
            } else {
                // audio resumes once the window regains focus
                this.resumeOnWindowFocusChanged = true;
            }
        } catch (Exception e) {
            _log("drivingdead onResume - " + e.toString());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.hasFocus = hasFocus;
        _log("onWindowFocusChanged - " + this.hasFocus + " " + this.resumeOnWindowFocusChanged);
        // Each focus gain reapplies immersive mode, because the system bars may have shown while
        // the window was unfocused.
        if (this.hasFocus) {
            setImmersiveMode();
        }
        // Only the first focus gain after an unfocused resume restarts audio; clearing the flag
        // stops later focus changes from resuming again.
        if (this.hasFocus && this.resumeOnWindowFocusChanged) {
            AudioHelper.getInstance().onResume();
            this.resumeOnWindowFocusChanged = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the helper's onStart call in onStart.
        DeviceAndSystem.getInstance().onStop();
    }

    @Override
    protected void onStart() {
        _log("onStart()");
        super.onStart();
        DeviceAndSystem.getInstance().onStart();
    }

    @Override
    protected void onDestroy() {
        _log("onDestroy()");
        super.onDestroy();
        // The controller helper is destroyed after the superclass has finished its own teardown.
        GameControllerInput.getInstance().destroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 10001, 10002 and 10003 go to the Play services helper; any other code is
        // only logged.
        switch (requestCode) {
            case 10001:
            case 10002:
            case 10003:
                GPlayService.getInstance().onActivityResult(requestCode, resultCode, data);
                break;
        }
        _log("onActivityResult: " + resultCode + " " + requestCode);
    }

    private void setSystemUiVisibilityChangeListener() {
        try {
            // Registered once in onCreate; the listener calls setImmersiveMode when the fullscreen
            // flag clears.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // re-enter immersive mode when the status bar reappears
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        ZombieSafari.this.setImmersiveMode();
                    }
                }
            });
        } catch (Exception exp) {
            _log("setSystemUiVisibilityChangeListener - exp: " + exp.toString());
        }
    }

    /**
     * Works only when both the window and its decor view are non-null; any exception is caught and
     * logged.
     */
    private void setImmersiveMode() {
        try {
            if (getActivity().getWindow() != null && getActivity().getWindow().getDecorView() != null) {
                _log("setImmersiveMode");
                // The new flags are OR'd onto the current ones so no existing flag is cleared.
                int flags = getActivity().getWindow().getDecorView().getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
                getActivity().getWindow().getDecorView().setSystemUiVisibility(flags);
            }
        } catch (Exception exp) {
            _log("setImmersiveMode - exp: " + exp.toString());
        }
    }

    /**
     * The four static segments are assigned before init is called.
     */
    private void initIAPBillingInterface() {
        InappPurchase.CODE_1 = "YOUR_LICENSE_KEY_SEGMENT_A";
        InappPurchase.CODE_2 = "YOUR_LICENSE_KEY_SEGMENT_B";
        InappPurchase.CODE_3 = "YOUR_LICENSE_KEY_SEGMENT_C";
        InappPurchase.CODE_4 = "YOUR_LICENSE_KEY_SEGMENT_D";
        InappPurchase.getInstance().init(this, false);
    }

    @Override
    public GL10 getCurrentGL() {
        // Delegates to the renderer's static accessor.
        return Cocos2dxRenderer.getCurrentGL();
    }

    @Override
    public int getGLSurfaceWidth() {
        // Reads the width field held by the renderer at call time.
        return this.mGLSurfaceView.mCocos2dxRenderer.mScreenWidth;
    }

    @Override
    public int getGLSurfaceHeight() {
        // Reads the height field held by the renderer at call time.
        return this.mGLSurfaceView.mCocos2dxRenderer.mScreenHeight;
    }
}
