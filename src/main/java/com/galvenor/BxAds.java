package com.galvenor;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.welsanex.DailyRewardBootReceiver;

/**
 * Bridge between the player activity and the game services: it keeps the activity and the player,
 * stores the app state that BxService reads ("app_state": 1 in front, 0 paused or destroyed) and
 * reads the values the game stores in the default preferences.
 */
public class BxAds
{
	private static Activity _mainActivity = null;
	private static UnityPlayer _unityPlayer = null;

	public static void OnCreate(Activity mainActivity, UnityPlayer unityPlayer)
	{
		_mainActivity = mainActivity;
		_unityPlayer = unityPlayer;
	}

	public static void OnPause()
	{
		SetAppState(0);
	}

	public static void OnResume()
	{
		SetAppState(1);
	}

	public static void OnDestroy()
	{
		// Destroy stores 0, the same value as pause, so readers cannot tell the two apart.
		SetAppState(0);
	}

	private static void SetAppState(int appState)
	{
		// OnCreate must run before this, since the preferences come from _mainActivity. commit
		// writes before it returns, so a component that starts right after reads the new state.
		PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit().putInt("app_state", appState).commit();
	}

	public static void BxLog(String message)
	{
		Log.v("BxAds", message);
	}

	public static String getBXvalues(String key, String defaultValue)
	{
		// Returns defaultValue when the game has not stored the key.
		return PreferenceManager.getDefaultSharedPreferences(_mainActivity).getString(key, defaultValue);
	}

	// DailyRewardBootReceiver arms the repeating daily reward alarm.
	public static void InitDailyRewardService()
	{
		_mainActivity.sendBroadcast(new Intent(_mainActivity, DailyRewardBootReceiver.class));
	}
}
