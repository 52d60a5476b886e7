/*
 * A second activity that shows the same main layout, and whose saved state may be null.
 */
package com.mitanor.authentication;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import org.cocos2dx.lib.R;

public class TestActiity extends Activity {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Activity requires this super call, so it stays first.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

    }
}
