/*
 * Follows the daily reminder from start to finish. Starting MainActivity stores the two texts and
 * schedules one repeating wake-up alarm for 19:00:00 that targets NotificationReceiver. Firing
 * that alarm through Robolectric posts a single notification that carries those texts and opens
 * MainActivity.
 */
package com.solritix.lucky.block.race.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.solritix.lucky.block.race.R;
import com.solritix.lucky.block.race.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    @Test
    public void dailyAlarmAt19PostsTheStoredReminder() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SharedPreferences myNotify = activity.getSharedPreferences("myNotify", Context.MODE_PRIVATE);
        // title_notify holds the body string and description_notify the head string. The receiver
        // uses them as title and text exactly as stored.
        assertEquals(activity.getString(R.string.notification_body_text), myNotify.getString("title_notify", null));
        assertEquals(activity.getString(R.string.notification_head_text), myNotify.getString("description_notify", null));

        // A second start must still leave one alarm, so scheduling again replaces the alarm
        // instead of adding another.
        Robolectric.setupActivity(MainActivity.class);
        List<ScheduledAlarm> alarms = shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        ScheduledAlarm alarm = alarms.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        long now = System.currentTimeMillis();
        // The first trigger falls within the next day. If 19:00 has already passed today, it must
        // be tomorrow's.
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The time is checked in the default time zone, the same one the Calendar above uses.
        assertEquals(List.of(19, 0, 0), List.of(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND)));
        assertEquals(NotificationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        shadowOf(activity.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        // fireAlarm only sends the broadcast. Idling the main looper lets onReceive run before the
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification reminder = posted.get(0);
        // Comparing against the stored values ties the notification text to the preferences, not
        // to the resource strings.
        assertEquals(myNotify.getString("title_notify", null), reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(myNotify.getString("description_notify", null), reminder.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
