/*
 * Static helpers that a Unity game calls on Android, plus the Unity activity class itself. They
 * report the locale country, push token, whether a package is installed and enabled, permission
 * state and the signing-key hash. They also request permissions, start and stop repeating
 * vibration, and schedule, cancel and clear local notifications through AlarmManager and
 * AlarmBroadcastReceiver. Bitmaps are written to the cache directory. Several helpers use
 * UnityPlayer.currentActivity rather than a passed context, so they need the game activity to be
 * running.
 */
package com.lanrotor.hdnative;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class hdnative extends UnityPlayerActivity {

    static String url = "";

    /**
     * Returns the region code of the current configuration locale, such as "KR" or "US".
     */
    public static String GetCountry(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();

        return country;
    }
    /**
     * Asks Firebase Instance ID for the registration token, and returns an empty string while none
     * is available.
     */
    public static String GetPushToken(Context context)
    {
        if (FirebaseInstanceId.getInstance().getToken() != null)
            return FirebaseInstanceId.getInstance().getToken();
        return "";
    }

    /**
     * True only when the package exists and its application is enabled. Surrounding spaces in the
     * name are trimmed first, and an unknown package gives false.
     */
    public static boolean isInstallApp(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName.trim(),
                    PackageManager.GET_META_DATA);
            ApplicationInfo appInfo = pi.applicationInfo;

            return appInfo.enabled;

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Checks against this process's own pid and uid, so it reports what the app itself holds.
     */
    public static boolean CheckPermission(Context context ,String Permission)
    {
        if(context.checkPermission(Permission, android.os.Process.myPid(), android.os.Process.myUid())!= PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    /**
     * Copies the list into an array and asks the current Unity activity for those permissions with
     * request code 10. When an activity exists, the callback gets "Good" right after the request
     * is issued; the user's answers only reach onRequestPermissionsResult.
     */
    public static void RequestPermission(Context context , ArrayList<String> permission , String CallbackClass,String CallbackMethod)
    {
        String[] permissionList = new String[permission.size()];
        for(int i = 0   ; i<permission.size() ;i++)
        {
            permissionList[i]=permission.get(i);
            Log.d("HoneydewGames" , "permission : " +permissionList[i]);
        }
        ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                permissionList, 10);

        Log.d("HoneydewGames" , "permission Complete");
        if (UnityPlayer.currentActivity != null) {
            UnityPlayer.UnitySendMessage(CallbackClass, CallbackMethod, "Good");
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only logs each requested permission; requestCode and grantResults are not read.
        for(int i = 0 ; i<permissions.length ;i++)
        {
            Log.d("HoneydewGames" , "onRequestPermissionsResult permission : " +permissions[i]);
        }
    }
    /**
     * Returns the Base64 SHA-1 of the package's first signature, since the loop returns on its
     * first pass. An unknown package or missing algorithm gives an empty string.
     */
    public static String GetHashKey(Context context, String packageName)
    {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                // "SHA" gives a SHA-1 digest; Base64.DEFAULT ends the string with a newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("MY KEY HASH:", keyHash);
                return keyHash;
            }
        } catch (PackageManager.NameNotFoundException e1) {
        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }



    public static void StartVibrate(int vibLevel)
    {
        Vibrator vibe = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);

        // Each level starts a pattern of wait, 50 ms on, 180 ms off and 40 ms on, repeated from
        // index 0 until endVibrate cancels it. Lower levels wait longer: level 0 repeats every
        // 1820+50+180+40 = 2090 ms, level 3 every 940 ms, and any other value, negatives included,
        // every 550 ms.
        switch(vibLevel)
        {
            case 0:
                long[] pattern = { 1820L, 50L, 180L, 40L };
                vibe.vibrate(pattern,0);
                break;
            case 1:
                long[] pattern2 = { 1270L, 50L, 180L, 40L };
                vibe.vibrate(pattern2,0);
                break;
            case 2:
                long[] pattern3 = { 870L, 50L, 180L, 40L };
                vibe.vibrate(pattern3,0);
                break;
            case 3:
                long[] pattern4 = { 670L, 50L, 180L, 40L };
                vibe.vibrate(pattern4,0);
                break;
            default:
                long[] pattern5 = { 280L, 50L, 180L, 40L };
                vibe.vibrate(pattern5,0);
                break;
        }
    }


    /**
     * Stops any vibration, including the endless patterns started by StartVibrate.
     */
    public static void endVibrate()
    {
        Vibrator vibe = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibe.cancel();
    }


    /**
     * Shows no toast: it logs the text and, when a Unity activity exists, sends "TodayRewardOn"
     * with "Good" to the "NativeManager" object on the UI thread.
     */
    public static void ShowToast(String toastStr)
    {


        Log.d("HoneydewGames","CallActivity ViewStart1");
        Log.d("HoneydewGames","CallActivity ShowToast : " + toastStr);

        Log.d("HoneydewGames","CallActivity ViewStart2");

        Log.d("HoneydewGames","CallActivity ViewStart3");

        if (UnityPlayer.currentActivity != null) {

            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Log.d("HoneydewGames","Callback Check1");
                    UnityPlayer.UnitySendMessage("NativeManager", "TodayRewardOn", "Good");
                    Log.d("HoneydewGames","Callback Check2");
                }
            });
        }


    }


    /**
     * Decodes the bytes and writes them as test.jpg in the cache directory through saveBitmap,
     * replacing any earlier file of that name.
     */
    public static void UploadImageKakaoLink(final Context context, byte[] imageByteArray,String tempID,String Title,String Comment,String CallbackClass,String CallbackMethod)
    {
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageByteArray , 0, imageByteArray.length);
        File file = saveBitmap(context,bitmap, "test");
        String strFilePath = file.getAbsolutePath();

    }

    static void BoastKakaoLinkCallInClass(final Context context,String tempID,String PictureURL,String Title,String Comment,String FIlePath,String CallbackClass,String CallbackMethod) {
        Map<String, String> templateArgs = new HashMap<String, String>();
        templateArgs.put("image", PictureURL);
        templateArgs.put("title", Title);
        templateArgs.put("comment", Comment);
    }
    /**
     * Removes the shown notification id and the one alarm that SetNotification schedules.
     */
    public static void CancelNotification(Context context,int id)
    {

        CancelDisplayedNotification(context,id);
        CancelScheduledNotification(context,id);
    }

    /**
     * Clears every notification this app shows and cancels the alarm that SetNotification
     * schedules. PendingIntent matching ignores extras, so a fresh Intent for
     * AlarmBroadcastReceiver with request code 0 finds that alarm.
     */
    public static void CancelAllNofitication(Context context)
    {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancelAll();
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, AlarmBroadcastReceiver.class);

        PendingIntent alarmSender = PendingIntent.getBroadcast(context, 0, alarmIntent , 0);

        try {
            alarmManager.cancel(alarmSender);
        } catch (Exception e) {
        }
    }
    static void CancelDisplayedNotification(Context context,int id)
    {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(id);
    }

    /**
     * The id is not part of the match: the intent and request code 0 are the same on every call,
     * so this cancels the one pending alarm whatever id it carries.
     */
    static void CancelScheduledNotification(Context context,int id)
    {
        Intent myIntent = new Intent(context, AlarmBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0, myIntent, 0);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
    /**
     * Schedules AlarmBroadcastReceiver to post a notification TimerOut milliseconds from now by
     * the wall clock; for example, TimerOut 60000 fires about a minute later. RTC_WAKEUP wakes the
     * device, and below HONEYCOMB nothing is scheduled.
     */
    public static void SetNotification(Context context,int id ,String Title,String Comment,int TimerOut,String color)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            String PackageName  = context.getPackageName();


            Intent alarmIntent = new Intent(context, AlarmBroadcastReceiver.class);

            alarmIntent.putExtra("ID", id);
            alarmIntent.putExtra("TITLE", Title);
            alarmIntent.putExtra("COMMENT", Comment);
            alarmIntent.putExtra("PACKAGE_NAME", PackageName);
            alarmIntent.putExtra("COLOR", color);

            // Request code 0 reuses any existing matching PendingIntent with these new extras, and
            // scheduling it again replaces the earlier alarm, so only one such alarm is pending.
            PendingIntent alarmSender = PendingIntent.getBroadcast(context, 0, alarmIntent , PendingIntent.FLAG_UPDATE_CURRENT);

            // setExactAndAllowWhileIdle still fires during Doze on API 23+. setExact keeps KITKAT+
            // from batching the alarm, while set is already exact on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +TimerOut, alarmSender);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +TimerOut, alarmSender);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +TimerOut, alarmSender);
            }
        }
    }

    public static void BoastKakaoLink(final Context context,String tempID,String PictureURL,String Title,String Comment) {
        Map<String, String> templateArgs = new HashMap<String, String>();
        templateArgs.put("image", PictureURL);
        templateArgs.put("title", Title);
        templateArgs.put("comment", Comment);
    }

    /**
     * 이미지를 캐시 디렉터리에 저장하는 메서드
     * @param context
     *  Context를 반드시 지정합니다.
     * @param bitmap
     *  저장시킬 이미지 원본을 Bitmap 형식으로 지정합니다.
     * @param name
     *  저장시킬 이미지 이름
     * @return
     *  저장된 파일
     */
    public static File saveBitmap(Context context, Bitmap bitmap, String name) {
        // The file is name plus ".jpg" in the cache directory, and an existing file is overwritten
        // because FileOutputStream truncates it. JPEG quality is 90 of 100. On an I/O failure the
        // error is printed and the File is still returned, possibly empty or absent.
        File storage = context.getCacheDir(); // 이 부분이 임시파일 저장 경로
        String fileName = name + ".jpg";
        File tempFile = new File(storage, fileName);

        try{
            // 자동으로 빈 파일을 생성하기
            tempFile.createNewFile();
            // 파일을 쓸 수 있는 스트림을 준비하기
            FileOutputStream out = new FileOutputStream(tempFile);
            // compress 함수를 사용해 스트림에 비트맵을 저장하기
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // 스트림 닫아주기
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //파일 저장 경로 알림
        Log.d("HoneydewGames", tempFile.getAbsolutePath());


        return tempFile;
    }

}
