package com.lanrotor.hdnative;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The game's part and no more: Android (Robolectric) starts hdnative, the game sets up Firebase,
 * then calls the plugin's entry points with UnityPlayer.currentActivity and prints what comes back.
 * Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(hdnative.class).setup();
        Context context = UnityPlayer.currentActivity;
        FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setApplicationId("1:123456789:android:0123456789abcdef")
                .setApiKey("AIzaSyA0123456789abcdefghijklmnopqrstuv")
                .setProjectId("hdnative-example")
                .setGcmSenderId("123456789")
                .build());
        String pkg = context.getPackageName();

        print("GetCountry", hdnative.GetCountry(context));
        print("GetPushToken (no server here, so none yet)", "\"" + hdnative.GetPushToken(context) + "\"");
        print("isInstallApp(" + pkg + ")", hdnative.isInstallApp(context, pkg));
        print("CheckPermission(VIBRATE)", hdnative.CheckPermission(context, Manifest.permission.VIBRATE));
        hdnative.RequestPermission(context, new ArrayList<>(Arrays.asList(Manifest.permission.CAMERA)), "NativeManager", "OnPermission");
        // The device's package manager gives the installed APK's signature.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
                new Signature[] {new Signature("30820122")};
        print("GetHashKey", hdnative.GetHashKey(context, pkg).trim());
        hdnative.StartVibrate(1);
        print("StartVibrate(1) pattern", Arrays.toString(shadowOf((android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getPattern()));
        hdnative.endVibrate();
        hdnative.ShowToast("Today's reward");

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        hdnative.UploadImageKakaoLink(context, png.toByteArray(), "1", "Title", "Comment", "NativeManager", "OnShared");
        print("UploadImageKakaoLink saved", new java.io.File(context.getCacheDir(), "test.jpg").length() + " bytes in cache/test.jpg");

        hdnative.SetNotification(context, 7, "Come back!", "Your reward is ready", 3600000, "#FF8800");
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        print("SetNotification alarm at", new java.util.Date(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs()));
        shadowOf(alarms).getNextScheduledAlarm().operation.send(); // an hour passes
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        print("shown after the alarm", shadowOf(notifications).getNotification(7).extras.getString("android.title"));
        hdnative.CancelNotification(context, 7);
        print("shown after CancelNotification", shadowOf(notifications).size());

        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("123456789@fcm.googleapis.com")
                        .addData("title", "Event").addData("alert", "A new event started")
                        .addData("packageName", pkg).addData("iconcolor", "#00AA00")
                        .addData("cbclass", "NativeManager").addData("cbmethod", "OnPush").build());
        print("shown after a push", shadowOf(notifications).getNotification(1).extras.getString("android.text"));
        hdnative.CancelAllNofitication(context);
        print("shown after CancelAllNofitication", shadowOf(notifications).size());

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            print("Unity got", item.msg);
        }
    }
}
