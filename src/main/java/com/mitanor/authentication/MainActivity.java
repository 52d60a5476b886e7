/*
 * Runs a plain Android activity whose screen is the main layout.
 */
package com.mitanor.authentication;

import android.app.Activity;
import android.os.Bundle;

import org.cocos2dx.lib.R;

public class MainActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout id comes from the imported library's resource class.
        setContentView(R.layout.main);

    }
}
