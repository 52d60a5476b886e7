/*
 * Checks which hits GAnalytics sends by reading them back as INFO lines on the Analytics log tag.
 * Each line is prefixed with the tracker id and the current screen.
 */
package com.utils;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.fenlania.zombiesafari.GameLauncher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GAnalyticsTest {
    private static final String TRACKER = "tracker=YOUR_GA_TRACKER_ID ";

    @Before
    public void launchGame() throws Exception {
        GameLauncher.launch();
        // The log is cleared after the launch, so only hits sent by the test itself are compared.
        ShadowLog.clear();
    }

    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.type == Log.INFO) hits.add(item.msg);
        }
        return hits;
    }

    @Test
    public void sendEventSendsOneEventHitOnTheGameTracker() {
        GAnalytics.getInstance().sendEvent("level", "start", "desert", 5);

        // One event hit carries category, action, label and value. No screen has been set, so the
        // screen reads null.
        assertEquals(List.of(TRACKER + "screen=null hit={hit=event, category=level, action=start, label=desert, value=5}"), hits());
    }

    @Test
    public void setDimensionStartsTheSessionFirstOnlyWhenAsked() {
        GAnalytics.getInstance().setDimension(1, "hard", true);
        // With true, the first call sends a session start screenview before its dimension hit.
        // With false, the second call sends only its dimension. All three go out as screenviews on
        // DefaultScreen.
        GAnalytics.getInstance().setDimension(2, "easy", false);

        assertEquals(List.of(
                TRACKER + "screen=DefaultScreen hit={hit=screenview, session=start}",
                TRACKER + "screen=DefaultScreen hit={hit=screenview, dimension1=hard}",
                TRACKER + "screen=DefaultScreen hit={hit=screenview, dimension2=easy}"), hits());
    }
}
