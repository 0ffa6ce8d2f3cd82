package com.lanrotor.hdnative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HdnativeTest {
    private hdnative activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(hdnative.class).setup().get();
    }

    static String lastUnityMessage() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void getCountryReadsTheLocale() {
        assertEquals("KR", hdnative.GetCountry(UnityPlayer.currentActivity));
    }

    @Test
    public void isInstallAppNeedsAnInstalledEnabledPackage() {
        assertTrue(hdnative.isInstallApp(activity, " com.lanrotor.hdnative "));
        assertFalse(hdnative.isInstallApp(activity, "com.example.missing"));
        PackageInfo disabled = new PackageInfo();
        disabled.packageName = "com.example.disabled";
        disabled.applicationInfo = new android.content.pm.ApplicationInfo();
        disabled.applicationInfo.packageName = disabled.packageName;
        disabled.applicationInfo.enabled = false;
        shadowOf(activity.getPackageManager()).installPackage(disabled);
        assertFalse(hdnative.isInstallApp(activity, "com.example.disabled"));
    }

    @Test
    public void checkPermissionFollowsTheGrant() {
        assertFalse(hdnative.CheckPermission(activity, Manifest.permission.VIBRATE));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
        assertTrue(hdnative.CheckPermission(activity, Manifest.permission.VIBRATE));
    }

    @Test
    public void requestPermissionAsksAndCallsUnityBack() {
        hdnative.RequestPermission(activity, new ArrayList<>(Arrays.asList(Manifest.permission.CAMERA)), "Game", "OnAsked");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        assertEquals("Game.OnAsked(Good)", lastUnityMessage());
    }

    @Test
    public void getHashKeyHashesTheFirstSignature() throws Exception {
        byte[] cert = {1, 2, 3, 4};
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature(cert), new Signature(new byte[] {9})};
        String expected = java.util.Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(cert)) + "\n";
        assertEquals(expected, hdnative.GetHashKey(activity, activity.getPackageName()));
        assertEquals("", hdnative.GetHashKey(activity, "com.example.missing"));
    }

    @Test
    public void vibrateRepeatsTheLevelsPatternUntilEnded() {
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Vibrator.class));
        hdnative.StartVibrate(2);
        assertArrayEquals(new long[] {870, 50, 180, 40}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());
        hdnative.StartVibrate(7);
        assertArrayEquals(new long[] {280, 50, 180, 40}, vibrator.getPattern());
        assertTrue(vibrator.isVibrating());
        hdnative.endVibrate();
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void showToastCallsUnity() {
        hdnative.ShowToast("hello");
        assertEquals("NativeManager.TodayRewardOn(Good)", lastUnityMessage());
    }

    @Test
    public void uploadImageSavesItAsTestJpg() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        hdnative.UploadImageKakaoLink(activity, png.toByteArray(), "1", "title", "comment", "Game", "OnShared");
        File saved = new File(activity.getCacheDir(), "test.jpg");
        assertTrue(saved.length() > 0);
        assertEquals(4, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }
}
