// Stand-in for the Unity engine's player activity (the host program), so the project's activity
// can run without Unity. It only creates the player view that the subclass uses.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not shown as content.
        mUnityPlayer = new UnityPlayer(this);
    }
}
