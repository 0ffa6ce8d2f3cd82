package com.lanrotor.hdnative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private hdnative activity;
    private ShadowNotificationManager notifications;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(hdnative.class).setup().get();
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void getPushTokenIsEmptyUntilFirebaseHoldsOne() {
        FirebaseApp.initializeApp(activity, new FirebaseOptions.Builder()
                .setApplicationId("1:123456789:android:0123456789abcdef")
                .setApiKey("AIzaSyA0123456789abcdefghijklmnopqrstuv")
                .setProjectId("hdnative-test")
                .setGcmSenderId("123456789")
                .build());
        assertEquals("", hdnative.GetPushToken(activity));
        activity.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|123456789|*", "{\"token\":\"tok-1\",\"appVersion\":\"0\",\"timestamp\":"
                        + System.currentTimeMillis() + "}")
                .commit();
        assertEquals("tok-1", hdnative.GetPushToken(activity));
    }

    private static RemoteMessage push(String packageName, String sound) {
        return new RemoteMessage.Builder("123456789@fcm.googleapis.com")
                .addData("title", "Push title").addData("alert", "Push text")
                .addData("packageName", packageName).addData("iconcolor", "#0000FF")
                .addData("sound", sound).addData("vibrate", "1")
                .addData("cbclass", "NativeManager").addData("cbmethod", "OnPush")
                .build();
    }

    @Test
    public void aPushPostsNotificationOneAndCallsUnity() {
        NotificationTest.atNoon();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push(activity.getPackageName(), "1"));
        Notification n = notifications.getNotification(1);
        assertEquals("Push title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Push text", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Color.BLUE, n.color);
        assertNotNull(n.sound);
        assertNotNull(channelOf(n).getSound());
        assertArrayEquals(new long[] {0, 1000}, n.vibrate);
        assertEquals("NativeManager.OnPush()", HdnativeTest.lastUnityMessage());
    }

    private NotificationChannel channelOf(Notification n) {
        return activity.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId());
    }

    @Test
    public void aPushWithSoundOffPlaysNoSound() {
        NotificationTest.atNoon();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push(activity.getPackageName(), "0"));
        assertNull(channelOf(notifications.getNotification(1)).getSound());
    }

    @Test
    public void aPushWithoutPackageNamePostsAndSendsNothing() {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push("", "1"));
        assertEquals(0, notifications.size());
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }
}
