/*
 * Shows a system notification for each incoming Firebase data message and can notify the running
 * Unity game. onMessageReceived stores the sound and vibrate flags in fields, then passes title,
 * text, package name, callback names and color to showNotification, which reads those fields.
 * Sound-enabled daytime pushes use "channel-01", shared with AlarmBroadcastReceiver; all other
 * pushes use a silent "channel-02". When callback names are given and a Unity activity exists, a
 * message is sent to it on the UI thread after posting.
 */
package com.lanrotor.hdnative;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    String title;
    String message;
    /**
     * Set from the message's "sound" and "vibrate" data and read later by showNotification;
     * nonzero means on.
     */
    boolean sound = false;
    boolean vibrate = false;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Integer.parseInt accepts only integer text: "1" gives true, "0" gives false, and text
        // like "yes" throws NumberFormatException out of this method.
        if (remoteMessage.getData().containsKey("sound")) {
            sound = Integer.parseInt(remoteMessage.getData().get("sound")) != 0;
        }
        if (remoteMessage.getData().containsKey("vibrate")) {
            vibrate = Integer.parseInt(remoteMessage.getData().get("vibrate")) != 0;
        }

        // The message text arrives under the key "alert"; any absent key gives null for its
        // parameter.
        showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("alert"), remoteMessage.getData().get("packageName"), remoteMessage.getData().get("cbclass"), remoteMessage.getData().get("cbmethod"), remoteMessage.getData().get("iconcolor"));
    }

    private void showNotification(String title, String message, String PackageName, final String CallbackClass, final String CallbackMethod, String IconColor) {

        // No package name means no tap target, so nothing is shown and no callback is sent.
        if(PackageName != null && !PackageName.isEmpty()) {

            Intent intent = getPackageManager().getLaunchIntentForPackage(PackageName);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_ONE_SHOT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Uri defaultSoundUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // One fixed id for every push, so each new push replaces the one still shown.
            int NOTIFICATION_ID = 1;   // 알림바 ID
            String channelId = "channel-01"; // Android 8.0(Oreo, API 26)을 위한 ChannelID
            String channelName = "Stealer"; // 채널 이름. Android 8.0에서 사용

            // Notification Importance.
            // Android 8.0 이상에서 적용됨
            int importance = NotificationManager.IMPORTANCE_HIGH;

            Notification.Builder mBuilder;
            Calendar cal = Calendar.getInstance();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Android 8.0 이상일때
                // From API 26 the channel's sound replaces the builder's and is fixed once the
                // channel exists, so a push without sound, or at night, goes to a silent channel.
                boolean silent = !sound || cal.get(Calendar.HOUR_OF_DAY) < 9
                        || cal.get(Calendar.HOUR_OF_DAY) > 22;
                // Example: sound=1 at 14:00 keeps "channel-01". sound=1 at 23:30 (hour 23), or
                // sound=0 at any hour, switches to "channel-02", whose sound is turned off below.
                if (silent) {
                    channelId = "channel-02";
                }
                NotificationChannel mChannel = new NotificationChannel(
                        channelId, channelName, importance);
                if (silent) {
                    mChannel.setSound(null, null);
                }
                mBuilder = new Notification.Builder(this, channelId);

                mChannel.enableLights(true);

                // Light color comes from the iconcolor data, or red when it is absent or empty; a
                // bad color string throws IllegalArgumentException.
                if(IconColor != null && !IconColor.isEmpty()) {
                    mChannel.setLightColor(Color.parseColor(IconColor));
                } else {
                    mChannel.setLightColor(Color.RED);
                }
                // Lights are set first: a channel's settings are fixed once it is created.
                notificationManager.createNotificationChannel(mChannel);

            } else {
                // Android 7.1(API 25) 이하 일때
                mBuilder = new Notification.Builder(this);
            }


            try {
                // "pushicon" and "app_icon" are found by name in the given package but loaded
                // through this service's resources; only a missing package is caught, leaving the
                // icons unset.
                Resources res = getPackageManager().getResourcesForApplication(PackageName);
                int resourceId = res.getIdentifier("pushicon",  "drawable", PackageName);
                BitmapDrawable spriteDrawable = (BitmapDrawable)getResources().getDrawable(resourceId);
                int AppIconID = res.getIdentifier("app_icon",  "drawable", PackageName);
                BitmapDrawable appIconDrawable= (BitmapDrawable)getResources().getDrawable(AppIconID);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mBuilder.setSmallIcon(Icon.createWithBitmap(spriteDrawable.getBitmap()));
                    mBuilder.setLargeIcon(appIconDrawable.getBitmap());

                    if(IconColor != null && !IconColor.isEmpty()) {
                        mBuilder.setColor(Color.parseColor(IconColor));
                    } else {
                        mBuilder.setColor(Color.parseColor("#FF0000"));
                    }
                } else {
                    mBuilder.setSmallIcon(resourceId);
                    mBuilder.setLargeIcon(appIconDrawable.getBitmap());
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            mBuilder.setContentText(message);
            mBuilder.setContentTitle(title);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(pendingIntent);


            // Hours 9 through 22 inclusive, so 09:00 to 22:59 local time; outside that window both
            // flags are ignored.
            // 야간에는 소리·진동 없음
            if (cal.get(Calendar.HOUR_OF_DAY) >= 9
                    && cal.get(Calendar.HOUR_OF_DAY) <= 22) {

                // Sound uses the default notification ringtone URI, and vibration is no delay then
                // 1000 ms. With both flags off, nothing is added.
                if ( sound && vibrate) {
                    mBuilder.setSound(defaultSoundUri);
                    mBuilder.setVibrate(new long[] { 0, 1000 });
                } else if ( sound) {
                    mBuilder.setSound(defaultSoundUri);
                } else if ( vibrate) {
                    mBuilder.setVibrate(new long[] { 0, 1000 });
                }
            }

            notificationManager.notify(
                    NOTIFICATION_ID,
                    mBuilder.build()
            );


            // The callback needs both names non-empty and a Unity activity; it runs on that
            // activity's UI thread with an empty message, after the notification is posted.
            if (CallbackClass != null && CallbackMethod != null && !CallbackClass.isEmpty() && !CallbackMethod.isEmpty()) {
                try {
                    if (UnityPlayer.currentActivity != null) {
                        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UnityPlayer.UnitySendMessage(CallbackClass, CallbackMethod, "");
                            }
                        });
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }
        }
    }
}
