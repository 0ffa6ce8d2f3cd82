/*
 * Turns a scheduled alarm broadcast into a notification. hdnative.SetNotification packs an id,
 * title, text, package name and color into the intent extras. onReceive reads them and builds a
 * tap intent that launches that package. On API 26+ it sets up the channel first. It then loads
 * the "pushicon" and "app_icon" drawables by name and posts under the given id, after cancelling
 * any notification already shown with that id.
 */
package com.lanrotor.hdnative;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("HoneydewGames","HoneydewGames AlarmBroadcastReceiver 1");
        // A missing ID extra yields 0, and a missing string extra yields null, which is passed to
        // the builder as is.
        String Title = intent.getStringExtra("TITLE");
        String Comment = intent.getStringExtra("COMMENT");
        String PackageName = intent.getStringExtra("PACKAGE_NAME");
        int NotificationId = intent.getIntExtra("ID", 0);
        String IconColor = intent.getStringExtra("COLOR");

        // Without a package name there is nothing to launch on tap, so no notification is posted.
        if(PackageName != null && !PackageName.isEmpty()) {
            Log.d("HoneydewGames","HoneydewGames AlarmBroadcastReceiver 2");
            //タッチした時のインテント
            Intent NotificationIntent = context.getPackageManager().getLaunchIntentForPackage(PackageName);
            Log.d("HoneydewGames","HoneydewGames AlarmBroadcastReceiver 3");
            // NEW_TASK is needed because a receiver has no activity task to start into. SINGLE_TOP
            // with CLEAR_TOP brings an already running launch activity to the front instead of
            // stacking a second one.
            NotificationIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets the tap intent be sent once; request code 0 is the same for every
            // alarm notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    NotificationIntent, PendingIntent.FLAG_ONE_SHOT);

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            //通知で使うテキストや音などを登録していく。
            Notification.Builder mBuilder;
            Log.d("HoneydewGames","HoneydewGames AlarmBroadcastReceiver 4");
            // Same ID as the sound-enabled push channel in MyFirebaseMessagingService, so
            // whichever code creates it first fixes its light color.
            String channelID ="channel-01";
            String channelName="Stealer";

            int importance = NotificationManager.IMPORTANCE_HIGH;

            Log.d("HoneydewGames","HoneydewGames AlarmBroadcastReceiver 5");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //Android 8.0 or higher
                NotificationChannel mChannel = new NotificationChannel(
                        channelID, channelName, importance);
                mBuilder = new Notification.Builder(context, channelID);
                mChannel.enableLights(true);
                if(IconColor != null && !IconColor.isEmpty()) {
                    // Color.parseColor accepts forms like #RRGGBB or #AARRGGBB; an unparseable
                    // string throws IllegalArgumentException, which is not caught here.
                    mChannel.setLightColor(Color.parseColor(IconColor));
                } else {
                    mChannel.setLightColor(Color.RED);
                }
                // Lights are set first: a channel's settings are fixed once it is created.
                notificationManager.createNotificationChannel(mChannel);
            }else {
                //Android 7.1(API 25) or lower
                mBuilder = new Notification.Builder(context);
            }


            try {
                // Icons are found by name in the target package but loaded through this app's own
                // resources, which match because SetNotification passes this app's package name.
                // Only a missing package is caught.
                Resources res = context.getPackageManager().getResourcesForApplication(PackageName);
                int resourceId = res.getIdentifier("pushicon",  "drawable", PackageName);
                BitmapDrawable spriteDrawable = (BitmapDrawable)context.getResources().getDrawable(resourceId);
                int AppIconID = res.getIdentifier("app_icon",  "drawable", PackageName);
                BitmapDrawable appIconDrawable= (BitmapDrawable)context.getResources().getDrawable(AppIconID);

                // API 23+ takes the small icon as a Bitmap and sets the accent color, defaulting
                // to the same red as the channel light; older versions take the resource id and
                // get no color.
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

            mBuilder.setContentText(Comment);
            mBuilder.setContentTitle(Title);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(pendingIntent);

            // Hours 9 to 22 inclusive, so 09:00 to 22:59 local time; at 23:15 HOUR_OF_DAY is 23
            // and no vibration is added.
            Calendar cal = Calendar.getInstance();
            // 夜間は振動させない
            if (cal.get(Calendar.HOUR_OF_DAY) >= 9
                    && cal.get(Calendar.HOUR_OF_DAY) <= 22) {
                mBuilder.setVibrate(new long[] { 0, 1000 });
            }

            //올라갔던 노티피케이션 취소
            notificationManager.cancel(NotificationId);
            //노티피케이션 매니저로 노티피케이션 올리기
            notificationManager.notify(NotificationId, mBuilder.build());
        }
    }
}
