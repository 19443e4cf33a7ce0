/*
 * Checks the local notification path: MainActivity.scheduleNotification sets an RTC_WAKEUP alarm
 * whose PendingIntent carries the title and text to NotificationReceiver, which posts them.
 * cancelNotification with the same flag then leaves no alarm scheduled. The clock never fires the
 * alarm; the test takes the saved intent out of the PendingIntent and calls onReceive itself. A
 * CMD extra on that intent means nothing is posted.
 */
package com.syronix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Host.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    private final AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void scheduledAlarmPostsTheNotificationAndCancelRemovesIt() {
        MainActivity activity = Host.launch();
        long before = System.currentTimeMillis();
        activity.scheduleNotification("Stamina full", "Come back and play", 90500, PendingIntent.FLAG_UPDATE_CURRENT);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger time is now plus the 90500 ms asked for, so delay is about 90500; the window
        // of 1000 ms either side covers the time between reading before and setting the alarm.
        long delay = alarm.getTriggerAtMs() - before;
        assertTrue(delay >= 89000 && delay <= 91000);

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new NotificationReceiver().onReceive(app(), fired);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Stamina full", shadowOf(shown).getContentTitle());
        assertEquals("Come back and play", shadowOf(shown).getContentText());

        activity.cancelNotification(PendingIntent.FLAG_UPDATE_CURRENT);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void cmdExtraDropsTheMessage() {
        Intent fired = new Intent(app(), NotificationReceiver.class).putExtra("title", "t").putExtra("message", "m").putExtra("CMD", "sync");
        new NotificationReceiver().onReceive(app(), fired);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
