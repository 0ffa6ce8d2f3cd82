// Stand-in for Unity's UnityPlayerActivity: Unity is a whole engine that no registry serves. It
// only makes itself UnityPlayer.currentActivity when created, as the game's activity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
