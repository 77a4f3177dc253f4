/*
 * Static entry point that connects the cross-promotion feature to a host activity. init stores the
 * activity, language and cache path in CrossPromotionUtils, then fetches interstitial data
 * asynchronously and hands the response, with the repeat time, to CrossPromotionAdHandler. init
 * must run before ShowCrosspromotionInterstitial, which relies on the stored activity.
 * Availability checks and the listener are forwarded to the handler. A separate static list
 * collects bubble ads from AddCrossPromotionAd and serializes them in GetCrossPromotionAds.
 */
package com.mirolix;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.mirolix.json.IJSONAsyncResponse;
import com.mirolix.json.JSONAsyncTasck;
import com.mirolix.language.CrossPromotionLanguage;
import com.mirolix.utils.CrossPromotionUtils;

import java.util.ArrayList;

public class CrossPromotionManager {
	private static ArrayList<CrossPromotionBubble> _crossPromotionAdsList = null;
	private static String _interstitialInfo = "";
	private static String _bubbleAdInfo = "";
	private static String _crossPromotionReferrer = "";
	/**
	 * Zero unless set through init(Activity, int); passed on to the handler when interstitial data
	 * arrives.
	 */
	private static int _repeatTime = 0;

	/**
	 * init cross promotion
	 * */
	public static void init(Activity aActivity, int aRepeatTime) {
		// Stored before init starts the request, so the callback that forwards the data reads the
		// new repeat time.
		_repeatTime = aRepeatTime;
		init(aActivity);
	}
	
	/**
	 * init cross promotion
	 * */
	public static void init(Activity aActivity) {
		CrossPromotionUtils.writeJSONLogMessage("init with JSON Logic aActivity: "+aActivity);
		// A null activity makes init do nothing, leaving all shared state unset.
		if (aActivity != null) {
			/*
			 * Don't try to change first lines order, are sorted by
			 * initialization dependency
			 */
			// 1 - Set main activity.
			CrossPromotionUtils._mainActivity = aActivity;

			// 2 - Set language
			CrossPromotionLanguage.setDeviceLanguage(aActivity);

			// 3 - Set the cache directory path.
			CrossPromotionUtils.setCacheDirPath(CrossPromotionUtils._mainActivity
					.getApplicationContext().getCacheDir().toString());

			// Falls back to "en" when device detection leaves no value, because interstitial
			// parsing compares language ids against this field.
			if (CrossPromotionUtils._crossPromotionLang == null || CrossPromotionUtils._crossPromotionLang.isEmpty()) {
				CrossPromotionUtils._crossPromotionLang = "en";
			}

			// 4 - Get Interstitials info.
			new JSONAsyncTasck(new IJSONAsyncResponse() {
				@Override
				public void onJSONResponseOk(String aHTTPLine) {
					CrossPromotionManager.initCrossPromotionInterstitial(aHTTPLine);
				}
				
				@Override
				public void onJSONResponseFail(Error aError) {
					CrossPromotionUtils.writeJSONLogMessage(aError.getMessage());
				}
			}).execute();
		}
	}

	/**
	 * Init cross promotion bubble
	 * */
	private static void initCrossPromotionBubble() {
		_bubbleAdInfo = PreferenceManager.getDefaultSharedPreferences(
				CrossPromotionUtils._mainActivity).getString("",
				_bubbleAdInfo);

		if ((_bubbleAdInfo != null) && _bubbleAdInfo.isEmpty()) {

		}
	}

	/**
	 * Init cross promotion interstitial
	 * */
	private static void initCrossPromotionInterstitial() {
		// Reads a cached copy from the default shared preferences, keeping the current value when
		// the key is absent, and chooses the handler overload by whether a repeat time was set.
		_interstitialInfo =PreferenceManager.getDefaultSharedPreferences(
				CrossPromotionUtils._mainActivity).getString(
				"cross_promotion_int_string", _interstitialInfo);

		if ((_interstitialInfo != null) && !_interstitialInfo.isEmpty()) {
			if (_repeatTime > 0) {
				CrossPromotionAdHandler.initInterstitials(_interstitialInfo,
						_repeatTime);
			} else {
				CrossPromotionAdHandler.initInterstitials(_interstitialInfo);
			}
		}
	}
	
	/**
	 * Init cross promotion interstitial received on JSON.
	 * */
	private static void initCrossPromotionInterstitial(String aJSONInterstitialInfo) {
		CrossPromotionUtils.writeJSONLogMessage(aJSONInterstitialInfo);
		_interstitialInfo = aJSONInterstitialInfo;
		// Unlike the preference path, the repeat time is passed on even when it is 0.
		if ((_interstitialInfo != null) && !_interstitialInfo.isEmpty()) {
			CrossPromotionAdHandler.initInterstitialsJSON(aJSONInterstitialInfo, _repeatTime);
		}
	}

	public static boolean isCrossPromotionInterstitialAvailable() {
		return CrossPromotionAdHandler.isInterstitialAvailable();
	}

	public static void ShowCrosspromotionInterstitial() {
		// Needs init to have stored the main activity; the start is posted to the UI thread, so
		// this may be called from any thread.
		CrossPromotionUtils._mainActivity.runOnUiThread(new Runnable() {
			@Override
		    public void run() {
				Intent intent = new Intent(CrossPromotionUtils._mainActivity,
						CrossPromotionActivity.class);
				intent.putExtra(CrossPromotionUtils.KEY_CROSSPROMOTION_TYPE, CrossPromotionUtils.CROSSPROMOTION_TYPE_INTERSTITIAL);
				intent.putExtra(CrossPromotionUtils.KEY_CROSSPROMOTION_REFERRER,
						_crossPromotionReferrer);
				intent.putExtra(CrossPromotionUtils.KEY_CURRENT_ORIENTATION,
						CrossPromotionUtils._mainActivity.getResources().getConfiguration().orientation);
				CrossPromotionUtils._mainActivity.startActivity(intent);
			}
		});
	}

	public static void setOnStatusListener(ICrossPromotionListener aListener) {
		CrossPromotionUtils.writeJSONLogMessage("setOnStatusListener");
		CrossPromotionAdHandler.setInterstitialsListener(aListener);
	}
	 
	public static void AddCrossPromotionAd(String adUrl, String adImageUrl) {
		
		// The list is created on the first call even when the arguments are then rejected; null or
		// empty URLs are skipped without notice and duplicates are kept.
		if (_crossPromotionAdsList == null){
			_crossPromotionAdsList = new ArrayList<CrossPromotionBubble>();
		}
		
		if (adUrl != null && !adUrl.isEmpty() && adImageUrl != null && !adImageUrl.isEmpty()) {	
			CrossPromotionBubble newCrossPromotionAd = new CrossPromotionBubble(adUrl, adImageUrl);
			_crossPromotionAdsList.add(newCrossPromotionAd);
		}
	}
	
	public static String GetCrossPromotionAds() {
		
		String returnValue = "";
		if (_crossPromotionAdsList == null || _crossPromotionAdsList.size() <= 0)
			return returnValue;
		else{
			// Format: count#link#image#link#image#...
			returnValue += _crossPromotionAdsList.size() + "#";
			// For example, two ads give "2#l1#i1#l2#i2#", with a trailing separator, while no ads
			// give an empty string.
			for (int i = 0; i < _crossPromotionAdsList.size(); i++) {
				CrossPromotionBubble tempCrossPromotionAd = _crossPromotionAdsList.get(i);
				returnValue += tempCrossPromotionAd.getUrlLink() + "#" + tempCrossPromotionAd.getUrlImage() + "#";
			}
		}
		return returnValue;
	}
}
