/*
 * Starts the expansion download service under Robolectric and checks three things: its licence
 * check is refused, it stops itself, and the INFO lines on the DownloaderService tag first
 * describe the check and then say nothing was downloaded.
 */
package com.fenlania.zombiesafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExpansionDownloaderServiceTest {
    @Test
    public void startedServiceIsRefusedByTheLicenceCheckAndStopsWithoutDownloading() {
        ExpansionDownloaderService service = Robolectric.buildService(ExpansionDownloaderService.class).create().startCommand(0, 1).get();

        assertTrue(shadowOf(service).isStoppedBySelf());
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DownloaderService")) {
            if (item.type == Log.INFO) lines.add(item.msg);
        }
        // Only INFO lines are compared, and they must match exactly and in order. The check line
        // reports a key of 22 characters and a salt of 20 bytes, so changing either value in the
        // service changes this expectation.
        assertEquals(List.of(
                "licence check: key of 22 characters, salt of 20 bytes, alarm receiver " + AlarmReceiver.class.getName(),
                "licence refused: nothing downloaded"), lines);
    }
}
