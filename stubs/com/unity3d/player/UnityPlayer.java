// Stand-in for Unity's UnityPlayer: Unity is a whole engine that no registry serves. It holds
// only what the plugin calls, and logs each message for the game under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
