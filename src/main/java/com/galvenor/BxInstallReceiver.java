/*
 * Handles a broadcast carrying an install referrer, storing it in the default shared preferences.
 * On the first run it also assigns the stored "appNext" group value of 1 or -1.
 */
package com.galvenor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class BxInstallReceiver extends BroadcastReceiver {
	/**
	 * Makes a broadcast that arrives while an earlier onReceive is still running return at once;
	 * it is cleared on both the success and the exception path.
	 */
	private static boolean currentlyReceiving = false;

	@Override public void onReceive(Context context, Intent intent) {
		try {
			if (currentlyReceiving)
				return;

			currentlyReceiving = true;

			// 0 means no group is stored yet; once 1 or -1 is written, this block never changes
			// it.
			int abGroup = PreferenceManager.getDefaultSharedPreferences(context).getInt("appNext", 0);
			if(abGroup == 0) {
				// The remainder is 0 to 99, and 0 to 5 covers six values, so about 6% get group 1:
				// a time ending in 03 gives 1, one ending in 47 gives -1.
				if((int) (System.currentTimeMillis() % 100L) <= 5){
					SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
					edit.putInt("appNext", 1);
					edit.commit();
				}
				else{
					SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
					edit.putInt("appNext", -1);
					edit.commit();
				}
			}

			// With no extras, getExtras returns null and the exception path resets the flag
			// without saving a referrer, though appNext may already be committed.
			String referrer = intent.getExtras().getString("referrer");
			if (referrer != null)
			{
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
				edit.putString("referrer", referrer);
				edit.commit();
			}
			else {
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
				// A missing referrer is stored as the marker "ERROR!" so the key always holds a
				// value after a successful receive.
				edit.putString("referrer", "ERROR!");
				edit.commit();
			}
			Log.v("BxAds", "BxAds - saved referrer is: "+referrer);

			currentlyReceiving = false;
		} catch (Exception e) {
			currentlyReceiving = false;
		}
	}

}
