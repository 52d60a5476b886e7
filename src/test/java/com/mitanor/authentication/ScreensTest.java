/*
 * Builds each of the two authentication screens, MainActivity and TestActiity, and checks that
 * create alone puts a view into the content frame.
 */
package com.mitanor.authentication;

import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void bothScreensInflateTheirLayoutOnCreate() {
        for (Class<? extends android.app.Activity> screen : java.util.List.of(MainActivity.class, TestActiity.class)) {
            ViewGroup content = Robolectric.buildActivity(screen).create().get().findViewById(android.R.id.content);
            // A null first child means nothing was added to the content frame during create.
            assertNotNull(content.getChildAt(0));
        }
    }
}
