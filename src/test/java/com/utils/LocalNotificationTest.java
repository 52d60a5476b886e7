/*
 * Checks with Robolectric how DeviceAndSystem turns a named local notification into an alarm and
 * then a posted notification. With POST_NOTIFICATIONS granted, an add schedules one RTC_WAKEUP
 * alarm, firing it posts the title and text, and cancelling by name clears it. Without the
 * permission, the first add starts a permission request for result, later calls start and schedule
 * nothing, and a granted result schedules the alarm. AlarmReceiver is also fired directly, before
 * and after DeviceAndSystem's static fields are cleared, and must post a notification opening
 * ZombieSafari on DEFAULT_CHANNEL_ID either way.
 */
package com.utils;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fenlania.zombiesafari.AlarmReceiver;
import com.fenlania.zombiesafari.GameLauncher;
import com.fenlania.zombiesafari.R;
import com.fenlania.zombiesafari.ZombieSafari;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Test
    public void grantedNotificationIsScheduledPostedWhenFiredAndCancelled() throws Exception {
        // Granted before launch and before the add, so the add schedules at once instead of asking
        // for the permission.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        GameLauncher.launch();
        long now = System.currentTimeMillis();
        DeviceAndSystem.getInstance().addLocalNotification("daily", 3600, "Zombies", "are back");

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).getType());
        // The delay is in seconds: 3600 becomes 3_600_000 ms after the time read just before the
        // call, e.g. now 1_000_000 gives about 4_600_000, with 5 s of slack for the call itself.
        assertEquals(now + 3600_000, scheduled.get(0).getTriggerAtMs(), 5_000);

        // Fires the alarm as AlarmManager would; idling the main looper lets the resulting
        // delivery run before notifications are read.
        scheduled.get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Zombies", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("are back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        DeviceAndSystem.getInstance().cancelLocalNotifications("daily");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void withoutPermissionAsksOnceKeepsItPendingAndSchedulesOnGrant() throws Exception {
        ZombieSafari game = GameLauncher.launch().get();
        ShadowActivity shadow = shadowOf(game);
        DeviceAndSystem.getInstance().addLocalNotification("daily", 60, "Zombies", "are back");
        Intent request = shadow.getNextStartedActivityForResult().intent;
        DeviceAndSystem.getInstance().addLocalNotification("daily", 60, "Zombies", "are back");
        DeviceAndSystem.getInstance().askPermissionForNotifications();
        // Null shows that neither the second add nor the explicit ask started a second request.
        assertNull(shadow.getNextStartedActivityForResult());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        // Result code -1 is Activity.RESULT_OK; the extras carry the permission names and results
        // a permission request hands back.
        shadow.receiveResult(request, -1, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {POST_NOTIFICATIONS})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_GRANTED}));
        // Two adds under the same name leave a single alarm once the permission is granted.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void alarmReceiverPostsNotificationOpeningTheGameAlsoWithoutInit() throws Exception {
        GameLauncher.launch();
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertOpensGame(R.drawable.ic_notification);

        // Clearing these static fields makes the second broadcast find DeviceAndSystem as if it
        // had never been set up.
        for (String name : new String[] {"instance", "activity"}) {
            Field field = DeviceAndSystem.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Removing the notification and its channel lets the checks below see only the second
        // post, and that the channel was made again.
        notifications.cancelAll();
        notifications.deleteNotificationChannel("DEFAULT_CHANNEL_ID");
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Without that setup the small icon falls back to the application's icon.
        assertOpensGame(app.getApplicationInfo().icon);
        assertNotNull(notifications.getNotificationChannel("DEFAULT_CHANNEL_ID"));
    }

    private void assertOpensGame(int icon) {
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("DEFAULT_CHANNEL_ID", notification.getChannelId());
        assertEquals(icon, notification.getSmallIcon().getResId());
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ZombieSafari.class.getName(), opens.getComponent().getClassName());
    }
}
