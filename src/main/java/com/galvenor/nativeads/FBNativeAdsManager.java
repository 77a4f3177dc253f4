/*
 * Shows one Facebook native ad at a time in an overlay laid over an activity, keeping all state in
 * static fields that every method shares. Calls must start with initNativeAd; until it succeeds,
 * the other public methods do nothing. initNativeAd posts creation of a hidden overlay to the UI
 * thread and requests an ad. showNativeAd fills the overlay from the loaded ad, inserts a layout
 * picked by its argument and makes the overlay visible. hideNativeAd, or a click, drops the
 * current ad and requests a fresh one. The listener set in loadNativeAd attaches the AdChoices
 * view and the icon when a load completes.
 */
package com.galvenor.nativeads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;

public class FBNativeAdsManager {

	/**
	 * The current ad request. It is null between a drop and the next load, and loadNativeAd
	 * creates a new request only while it is null.
	 */
	private static NativeAd mNativeAd;
	/**
	 * Rebuilt from scratch on each setNativeAdViewAttributes call.
	 */
	private static NativeAdViewAttributes mNativeAdAttributes;

    /**
     * These values are matched against the argument of showNativeAd to pick the layout inserted
     * into the wrapper's slot.
     */
    private static final int TYPE_BANNER = 0;
    private static final int TYPE_BANNER_WITH_DESCRIPTION = 1;
    private static final int TYPE_UNIT = 2;
    private static final int TYPE_FULL_UNIT = 3;
    
	/**
	 * Passed to each new NativeAd. It stays empty until initNativeAd receives a non-empty id.
	 */
	private static String mPlacementId = "";
	/**
	 * Read only by reloadNativeAdView, as the template size for NativeAdView.render.
	 */
	private static NativeAdView.Type mAdViewType = NativeAdView.Type.HEIGHT_300;
	private static Activity mMainActivity = null;
	/**
	 * The overlay root that createAdViewWrapper adds to the activity content. It starts GONE and
	 * is toggled by showNativeAd and hideNativeAd.
	 */
	private static RelativeLayout mRlRootView = null;
	private static RelativeLayout.LayoutParams mRlRootViewParams = null;
	/**
	 * Set only by createNativeAdViewWrapper; reloadNativeAdView renders into it.
	 */
	private static LinearLayout mLlNativeAdView = null;
	
	private static ImageView mImageCover = null;
	private static ImageView mIcon = null;
	private static TextView mAdTitle = null;
	private static TextView mAdBody = null;
	private static Button mBtnCTA = null;
	private static LinearLayout mAdChoiceLayout = null;
	/**
	 * Bound to the current ad. hideNativeAd detaches it and sets it to null so that the next
	 * onAdLoaded builds a new one.
	 */
	private static AdChoicesView mAdViewChoice = null;
	
	/**
	 * Set only at the end of a successful initNativeAd. It gates the public methods and the
	 * listener callbacks.
	 */
	private static boolean mInitialized = false; 

	/**
	 * A compile-time false, so WriteLog prints nothing.
	 */
	private static final boolean LOGMODE = false; 
	private static final String TAG = "Facebook Native Ads";
	
	public static void initNativeAd(Activity mainActivity, String placementId) {
		
		// The activity is stored before validation, so even a call that fails the check below
		// overwrites it.
		mMainActivity = mainActivity;
		
		// Returning here leaves mInitialized false.
		if (mMainActivity==null || (placementId==null || placementId.isEmpty())) {
			return;
		}

		mPlacementId = placementId;
	
        WriteLog("method called: initNativeAd()");
		WriteLog("initNativeAd");

		/* create native ad view wrapper */
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This runs later on the UI thread, while loadNativeAd below runs at once on the
				// caller's thread. The view fields used by onAdLoaded are set only after this
				// runnable has run.
				createAdViewWrapper();
			}
		});
		
		/* load native ad */
		loadNativeAd();
		
		// Set after the load request has been issued, not when the ad arrives.
		mInitialized = true;
	}
	
	public static void showNativeAd(int rewardDay) {
		
		if (!mInitialized) { 
			return;
		}
		
		// hideNativeAd and onAdClicked replace mNativeAd with a new request, so a show before it
		// loads only logs.
		if (mNativeAd.isAdLoaded()) {
			
			WriteLog("showNativeAd() method called");
			if (mRlRootView!=null) {

				RelativeLayout adWrapper = (RelativeLayout) mRlRootView.findViewById(R.id.nativeadlayout);
				// This is the slot view left by an earlier show, if any. It is removed below so
				// that the wrapper holds only one slot view at a time.
				View appendableView = adWrapper.findViewById(R.id.adwrapper_etc_layout);
		        
		        /* Assegna icona */ 
		        String _uriImageIcon = mNativeAd.getAdIcon().getUrl();
		        // Only the icon URL is handed to the task; the cover image is fetched the same way
		        // further down.
		        DownloadImageTask _getImageIcon = new DownloadImageTask(mIcon);
		        _getImageIcon.execute(_uriImageIcon);
		        		        
		        //Set the Text.
		        mAdTitle.setText(mNativeAd.getAdTitle());
		        mAdBody.setText(mNativeAd.getAdBody());
		        
		        if (appendableView!=null) {
		        	adWrapper.removeView(appendableView);
		        }
		        
		        // For example, an argument of 2 matches TYPE_UNIT and inflates
		        // adwrapper_type_unit.
		        switch (rewardDay) {
		        	case TYPE_BANNER:
		        		appendableView = View.inflate(mMainActivity, R.layout.adwrapper_type_banner, null);
		        		break;
		        	case TYPE_BANNER_WITH_DESCRIPTION:
		           		appendableView = View.inflate(mMainActivity, R.layout.adwrapper_type_banner_with_description, null);
		        		break;
		        	case TYPE_UNIT:
		           		appendableView = View.inflate(mMainActivity, R.layout.adwrapper_type_unit, null);
		        		break;
		        	case TYPE_FULL_UNIT:
		           		appendableView = View.inflate(mMainActivity, R.layout.adwrapper_type_full_unit, null);
		        		break;
		        }
		        
		        
		        /* Assegna immagine di copertura */ 
		        ImageView _imageCover = (ImageView) appendableView.findViewById(R.id.coverImage);
		        // The cover is fetched only when the chosen layout has a coverImage view and the
		        // ad supplies a cover with a URL.
		        if (_imageCover!=null) {
		        	if (mNativeAd.getAdCoverImage()!=null) {
		        		String _uriImageCover = mNativeAd.getAdCoverImage().getUrl();
		        		if (_uriImageCover!=null) {
		        			DownloadImageTask _getImageCover = new DownloadImageTask(_imageCover);
		        			_getImageCover.execute(_uriImageCover);
		        		}
		        	}
	        	
		        }
		        
		        // Only the full-unit layout carries its own title and body views, so only that
		        // case fills them. The other types rely on mAdTitle and mAdBody, which were set
		        // above.
		        switch (rewardDay) {
		        	case TYPE_BANNER:
		        	case TYPE_BANNER_WITH_DESCRIPTION:
		        		
		        		break;
		        	case TYPE_UNIT:
		        		break;
		        	case TYPE_FULL_UNIT:
		        		/* Assegna titolo */
		        		((TextView) appendableView.findViewById(R.id.adTitle)).setText(mNativeAd.getAdTitle());
		        		((TextView) appendableView.findViewById(R.id.adBpdy)).setText(mNativeAd.getAdBody());
		        		break;
		        }
		        
		        adWrapper.addView(appendableView);
		        // The slot view is added before the overlay becomes visible, so the new content
		        // appears in one step.
		        mRlRootView.setVisibility(View.VISIBLE);
		        
			}

			
		} else {
			// Callers can check isReadyToShow first to avoid this branch.
			WriteLog("showNativeAd() method called, but the ad was not already loaded yet");
		}
	}

	public static void hideNativeAd() {
		
		if (!mInitialized) { 
			return;
		}

		// Posted to the UI thread because it changes view visibility and the view hierarchy.
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mRlRootView!=null) {
					mRlRootView.setVisibility(View.GONE);
					// The ad is set to null before loadNativeAd runs, because loadNativeAd only
					// creates a request when mNativeAd is null.
					mNativeAd = null;
					mAdChoiceLayout.removeView(mAdViewChoice);
					mAdViewChoice = null;
					loadNativeAd();
				}
			}
		});
	}
	
	public static boolean isReadyToShow() {
		if (!mInitialized) { 
			return false;
		}
		
		// Returns false in the gap after hideNativeAd or a click, while mNativeAd is null or the
		// new request is still loading.
		return ( mInitialized && mNativeAd!=null && mNativeAd.isAdLoaded());
	}
	
	private static void reloadAdView() {
	}
	
	/**
	 * Builds the overlay: a RelativeLayout with full width and wrapped height, centered, holding
	 * the "adwrapper" layout resolved by name. It is added over the activity's content and left
	 * hidden.
	 */
	private static void createAdViewWrapper() {
		
		String _packageName = mMainActivity.getPackageName();
		mRlRootView = new RelativeLayout(mMainActivity);
		mRlRootViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);			    
		mRlRootViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		LayoutInflater _inflater = (LayoutInflater) mMainActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		RelativeLayout _adWrapper =
				(RelativeLayout) _inflater.inflate(mMainActivity.getResources().getIdentifier("adwrapper", "layout", _packageName), null);
		
		/* Assegna riferimenti agli elementi della UI */
		int mImageCoverResID = mMainActivity.getResources().getIdentifier("coverImage", "id", _packageName);
		// getIdentifier returns 0 for a name that is not found, and findViewById then gives null
		// for that field.
		int mIconResID = mMainActivity.getResources().getIdentifier("adIcon", "id", _packageName);
		int mAdTitleResID = mMainActivity.getResources().getIdentifier("adTitle", "id", _packageName);
		int mAdBodyResID = mMainActivity.getResources().getIdentifier("adBpdy", "id", _packageName);
		int mBtnCTAResID = mMainActivity.getResources().getIdentifier("btnCTA", "id", _packageName);
		int mAdChoiceLayerResID = mMainActivity.getResources().getIdentifier("rlAdChoices", "id", _packageName);

		mImageCover = (ImageView) _adWrapper.findViewById(mImageCoverResID);
		mIcon = (ImageView) _adWrapper.findViewById(mIconResID);
		mAdTitle = (TextView) _adWrapper.findViewById(mAdTitleResID);
		mAdBody = (TextView) _adWrapper.findViewById(mAdBodyResID);
		mBtnCTA = (Button) _adWrapper.findViewById(mBtnCTAResID);
		mAdChoiceLayout = (LinearLayout) _adWrapper.findViewById(mAdChoiceLayerResID);

		mRlRootView.addView(_adWrapper, mRlRootViewParams);
		mRlRootView.setVisibility(View.GONE);

		// addContentView adds the overlay on top of the views already present rather than
		// replacing them.
		mMainActivity.addContentView(mRlRootView, mRlRootViewParams);

	}
	
	/**
	 * Works like createAdViewWrapper but inflates "nativead_container" and keeps its "lyWrapper"
	 * child, where reloadNativeAdView renders the SDK's own template.
	 */
	private static void createNativeAdViewWrapper() {
		
		/* 
		 * La struttura seguente mette in risalto i riferimenti preventivamente convenuti dal plugin,
		 * s.d., il container definito da lyRootView, la struttura dovrebbe contenere anche
		 * un contenitore per l'adView
		 * 
		 * Il riferimento dell'AdView, sarà bindato run-time al contenitore, in questo caso lyWrapper.
		 * <RelativeLayout android:id="@+id/lyRootView" android:layout_width="fill_parent" 
		 *    	android:layout_height="fill_parent" android:background="#16476D">
		 *   	<LinearLayout android:id="@+id/lyWrapper" android:layout_width="fill_parent" 
		 *    		android:layout_height="fill_parent" android:layout_centerInParent="true">
		 *    	</LinearLayout>
		 *	</RelativeLayout>
		 */
        WriteLog("createNativeAdViewWrapper() method called");
		String _packageName = mMainActivity.getPackageName();
		mRlRootView = new RelativeLayout(mMainActivity);
		mRlRootViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);			    
		mRlRootViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		LayoutInflater _inflater = (LayoutInflater) mMainActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		RelativeLayout _adWrapper =
				(RelativeLayout) _inflater.inflate(mMainActivity.getResources().getIdentifier("nativead_container", "layout", _packageName), null);
		mLlNativeAdView = (LinearLayout) _adWrapper.findViewById(mMainActivity.getResources().getIdentifier("lyWrapper", "id", _packageName));

		mRlRootView.addView(_adWrapper, mRlRootViewParams);
		mRlRootView.setVisibility(View.GONE);

		mMainActivity.addContentView(mRlRootView, mRlRootViewParams);
        WriteLog("createNativeAdViewWrapper() method called: _mainActivity.addContentView");

	}
	
	/**
	 * This needs mLlNativeAdView from createNativeAdViewWrapper and a loaded mNativeAd.
	 */
	private static void reloadNativeAdView() {
        WriteLog("reloadNativeAdView()");
		// Set the native ad attributes.
		setNativeAdViewAttributes();
		
		mLlNativeAdView.addView(NativeAdView.render(mMainActivity, mNativeAd, mAdViewType, mNativeAdAttributes));
	}
	
	private static NativeAd createNativeAd() {
		return new NativeAd(mMainActivity, mPlacementId);
	}

	
	private static NativeAdViewAttributes createNativeAdAttributes() {
		return new NativeAdViewAttributes();
	}

	/**
	 * Sets a transparent background, buttons in the same parsed hex color, and white text for the
	 * button, title and description.
	 */
	private static void setNativeAdViewAttributes() {
		
		mNativeAdAttributes = createNativeAdAttributes();
		
		if (mNativeAdAttributes != null) {
			mNativeAdAttributes.setBackgroundColor(Color.TRANSPARENT);
			mNativeAdAttributes.setButtonBorderColor(Color.parseColor("#D2691E"));
			mNativeAdAttributes.setButtonColor(Color.parseColor("#D2691E"));
			mNativeAdAttributes.setButtonTextColor(Color.WHITE);
			mNativeAdAttributes.setDescriptionTextColor(Color.WHITE);
			mNativeAdAttributes.setTitleTextColor(Color.WHITE);
		}
	}

    /**
     * Does nothing while a request already exists, so a repeated call cannot start a second load.
     */
    private static void loadNativeAd() {
		if (mNativeAd==null) {
        
			/* Create a native ad request */
			mNativeAd = createNativeAd();
			if (mNativeAd != null) {

				/* Set a listener to get notified on changes or when the user interact with the ad. */
				mNativeAd.setAdListener(new AdListener() {
					
					@Override
					public void onError(Ad ad, AdError error) {
						
						if (mInitialized) {
			                WriteLog("error!!!");
							WriteLog("ad loading onError: "+error.getErrorMessage());

						}
					}
					@Override
					public void onAdLoaded(Ad ad) {
						// If a load finishes before initNativeAd has set the flag, all of this
						// setup is skipped.
						if (mInitialized) {

							WriteLog("ad loaded!!!");
							
							if (mNativeAd != null) {
								
								// The existing AdChoices view is reused, unless it is still
								// attached, which is handled below.
								if (mAdViewChoice==null) {
									mAdViewChoice = new AdChoicesView(mMainActivity, mNativeAd, true);
								}

								
								/* Download and show the ad icon. */
								NativeAd.Image adIcon = mNativeAd.getAdIcon();
								if (adIcon !=null) {
				                    NativeAd.downloadAndDisplayImage(adIcon, mIcon);
								}

								/* Recycler. */
								if (mAdViewChoice.getParent()!=null) {
									// A view can have only one parent, so an attached view is
									// removed and a new one bound to the current ad is created.
									mAdChoiceLayout.removeView(mAdViewChoice);
									mAdViewChoice = new AdChoicesView(mMainActivity, mNativeAd, true);	
								}

								/* Add the Ad choice icon */
							    mAdChoiceLayout.addView(mAdViewChoice);

								/* Define onTouch listener */
							    mIcon.setOnTouchListener(new OnTouchListener() {
							        @Override
							        public boolean onTouch(View v, MotionEvent event) {
							            // Returning false leaves the touch unconsumed, so normal
							            // click handling still gets it.
							            return false;
							        }
							    });
							    
							}

							// Clears any touch listener set on the ad itself.
							mNativeAd.setOnTouchListener(null);
						}
					}

					@Override
					public void onAdClicked(Ad ad) {
						if (mInitialized) {
							WriteLog("ad clicked!!!");
						}
						// Dropping the clicked ad lets loadNativeAd request a new one; this
						// runs whether or not initialization finished.
						mNativeAd = null;
						loadNativeAd();
					}
				});

				/* Initiate a request to load an ad. */
				mNativeAd.loadAd();
			}
		}
	}


	/**
	 * Log on Android Console the parameter text
	 * @param msg text to log
	 */
	private static void WriteLog(String msg) {
		if (LOGMODE) {
			Log.v(TAG, msg);
		}
	}
	

}
