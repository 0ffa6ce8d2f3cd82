package com.lanrotor.hdnative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private hdnative activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(hdnative.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Puts the local time at about noon, inside the hours that vibrate and sound. */
    static void atNoon() {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
    }

    private void fireAlarm() throws Exception {
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setNotificationPostsItWhenTheAlarmFires() throws Exception {
        atNoon();
        long before = System.currentTimeMillis();
        hdnative.SetNotification(activity, 5, "Title", "Comment", 60000, "#00FF00");
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() >= before + 60000);
        fireAlarm();
        Notification n = notifications.getNotification(5);
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Comment", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Color.GREEN, n.color);
        assertNotNull(n.getSmallIcon());
        assertNotNull(n.getLargeIcon());
        assertArrayEquals(new long[] {0, 1000}, n.vibrate);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(hdnative.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void aSecondSetNotificationReplacesTheFirst() throws Exception {
        hdnative.SetNotification(activity, 1, "A", "comment A", 60000, "#00FF00");
        hdnative.SetNotification(activity, 2, "B", "comment B", 120000, "#0000FF");
        assertEquals(1, alarms.getScheduledAlarms().size());
        fireAlarm();
        assertNull(notifications.getNotification(1));
        assertEquals("B", notifications.getNotification(2).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Color.BLUE, notifications.getNotification(2).color);
    }

    @Test
    public void cancelNotificationRemovesTheShownOneAndTheAlarm() throws Exception {
        hdnative.SetNotification(activity, 3, "C", "comment C", 60000, "");
        fireAlarm();
        hdnative.SetNotification(activity, 4, "D", "comment D", 60000, "");
        hdnative.CancelNotification(activity, 3);
        assertNull(notifications.getNotification(3));
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void cancelAllRemovesEveryShownOneAndTheAlarm() throws Exception {
        hdnative.SetNotification(activity, 3, "C", "comment C", 60000, "");
        fireAlarm();
        hdnative.SetNotification(activity, 4, "D", "comment D", 60000, "");
        fireAlarm();
        hdnative.SetNotification(activity, 5, "E", "comment E", 60000, "");
        hdnative.CancelAllNofitication(activity);
        assertEquals(0, notifications.size());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void anAlarmWithoutPackageNamePostsNothing() {
        new AlarmBroadcastReceiver().onReceive(activity, new Intent(activity, AlarmBroadcastReceiver.class).putExtra("ID", 8));
        assertEquals(0, notifications.size());
    }
}
