/*
 * Hosts the Unity player full screen, forwards lifecycle events to BxAds, and cancels this app's
 * notifications when created. A static flag records whether an instance is between onCreate and
 * onDestroy, and isAppRunning exposes it. On each resume, the immersive system UI flags are
 * applied again.
 */
package com.galvenor;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayerActivity;

public class BxActivity extends UnityPlayerActivity {

	/**
	 * Set true near the end of onCreate and false in onDestroy; read through isAppRunning.
	 */
	private static boolean _appRunning = false;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default is true, so the window goes full screen unless the setting is explicitly
		// false.
		if (mUnityPlayer.getSettings().getBoolean ("hide_status_bar", true)) {
			getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Falls back to mode 1 when the setting is absent.
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		getWindow().takeSurface (null);
		// Requests a 16-bit RGB_565 surface before the player view is attached.
		getWindow().setFormat   (PixelFormat.RGB_565);

        mUnityPlayer.init(glesMode, false);
        View playerView = mUnityPlayer.getView();
        setContentView(playerView);
        playerView.requestFocus();

		// The flag is set before BxAds.OnCreate, so isAppRunning already returns true during that
		// call.
		_appRunning = true;
		BxAds.OnCreate(this, mUnityPlayer);

		NotificationManager notifManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

    	// Removes every notification this app has posted, each time the activity is created.
    	notifManager.cancelAll();
	}

	@Override protected void onDestroy () {
		super.onDestroy();
		_appRunning = false;
		BxAds.OnDestroy();
	}

	@Override protected void onPause() {
		super.onPause();
		BxAds.OnPause();
	}

	@Override protected void onResume() {
		super.onResume();
		BxAds.OnResume();
		// KITKAT is API 19, the first level with the sticky immersive flag; the flags are applied
		// on every resume.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View decorView = findViewById(android.R.id.content);
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN );
		}
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_MULTIPLE events go to the player's onKeyMultiple with their key code and
		// repeat count; all other actions use the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.onKeyMultiple(event.getKeyCode(), event.getRepeatCount(), event);
		else
			return super.dispatchKeyEvent(event);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static boolean isAppRunning() { return _appRunning; }
}
