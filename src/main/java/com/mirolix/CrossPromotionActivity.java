/*
 * Shows one cross-promotion ad as a full-screen activity, using the ad type given in the intent
 * extras. For an interstitial, it takes the current ad from CrossPromotionAdHandler and locks the
 * screen to the orientation in the extras. It inflates a layout that it finds by resource name,
 * fills in the title, description and button text, and starts loading the image with Glide. The
 * view's children are toggled hidden right after the layout is built and toggled back once the
 * image is ready, and onShow is reported at that point. A failed load reports onFailedToLoad and
 * closes the activity. Any exit through onDestroy restarts the handler's repeat timer and reports
 * onClose.
 */
package com.mirolix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mirolix.utils.CrossPromotionUtils;

public class CrossPromotionActivity extends Activity{
	
	/**
	 * Set only for the interstitial type. The Glide callbacks, the click handlers and onDestroy
	 * all read it.
	 */
	private CrossPromotionInterstitial _currentInterstitial = null;
	private CrossPromotionBubble _currentBubbleAd = null;
	/**
	 * Root of the inflated interstitial layout. Tapping it opens the ad link, and its direct
	 * children are the views whose visibility gets toggled.
	 */
	private View _mainView = null;
	/**
	 * Built in onCreate before the layout is inflated, because setInterstitialContentView passes
	 * this instance to Glide.
	 */
	private RequestListener _requestListener = null;
	private TextView _txAdTitle = null;
	private TextView _txAdDescription = null;
	private Button	_btnCallToAction = null;
	private ImageButton _imgButtonClose = null;
	/**
	 * Kept only so the visibility toggle can skip this view and leave it as the layout defines it.
	 */
	private Button _hiddenButton = null;
	
	@Override
	public void onCreate( Bundle aInstance )
	{
	    super.onCreate( aInstance );
	    // The theme is applied here, before any content view is added, so the ad is drawn without
	    // a title bar.
	    super.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	    CrossPromotionUtils.setScreenFeatures(this);
	    
	    CrossPromotionUtils.writeJSONLogMessage("CrossPromotionActivity - onCreate()");
	    Bundle lExtras = getIntent().getExtras();
	    	  
	    // With no extras the activity just finishes. finish() does not return from onCreate, but
	    // the else branch keeps the rest from running.
	    if(lExtras == null)
	    {
	    	this.finish();
	    }
	    else
	    {
	          
	        // This must run before setInterstitialContentView, or Glide would get a null listener.
	        setRequestListener();
	              
	        String lADType = lExtras.getString(CrossPromotionUtils.KEY_CROSSPROMOTION_TYPE);
	              
	        // Only the interstitial type builds a view. The bubble type stores the handler's
	        // current bubble, and the video and unknown types leave the activity with no content
	        // added.
	        switch (lADType) {
	        case CrossPromotionUtils.CROSSPROMOTION_TYPE_INTERSTITIAL:
	            _currentInterstitial = CrossPromotionAdHandler.getCurrentInterstitial();
	            // The value is compared with Configuration.ORIENTATION_*. A missing key reads as
	            // 0, which matches neither orientation and goes to the else branch of
	            // setInterstitialContentView.
	            setInterstitialContentView(lExtras.getInt(CrossPromotionUtils.KEY_CURRENT_ORIENTATION));
	            break;
	        case CrossPromotionUtils.CROSSPROMOTION_TYPE_BUBBLE:
	            _currentBubbleAd = CrossPromotionAdHandler.getCurrentBubble();
	            break;
	              
	        case CrossPromotionUtils.CROSSPROMOTION_TYPE_VIDEO:
	            break;

	        default:
	            break;
	        }
	    }
	}
	
	@Override
    protected void onStart() 
    {
    	super.onStart();	
    }
    
	@Override 
    protected void onResume() 
    {
		super.onResume();
        // Screen features are reapplied on every resume, not just once in onCreate.
        CrossPromotionUtils.resetScreenFeatures(this);        
		CrossPromotionUtils.writeJSONLogMessage("CrossPromotionActivity - onResume()");		
    }
    
	@Override
    protected void onPause() 
    {
		super.onPause();
			CrossPromotionUtils.writeJSONLogMessage("CrossPromotionActivity - onPause()");
    }
	
	@Override
    protected void onStop() 
    {
		super.onStop();	
    }
	
	@Override
    protected void onDestroy() 
    {
		super.onDestroy();
		
			CrossPromotionUtils.writeJSONLogMessage("CrossPromotionActivity - onDestroy()");
			// Restarting the timer here makes the next repeat interval count from when this
			// activity ends, not from when the ad was chosen.
			CrossPromotionAdHandler.ResetTimeShowInterstitial();
			// This is null for non-interstitial types, so no onClose is sent for those.
			if(_currentInterstitial != null)
				_currentInterstitial.getCrossPromotionListener().onClose();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}

	private void setRequestListener()
	{
	   // Both callbacks return false, so Glide still does its own handling: it sets the drawable
	   // on success and applies its error handling on failure.
	   _requestListener = new RequestListener<Object, Object>() 
	   {

	                          @Override
	                          public boolean onException(Exception e, Object model, Target<Object> target, boolean isFirstResource) 
	                          {
	                              Error result = new Error(e);  
	                              // _currentInterstitial is non-null here, because this listener
	                              // is attached only in the interstitial path after it was set.
	                              _currentInterstitial.getCrossPromotionListener().onFailedToLoad(result);
	                              finish();  
	                              return false;
	                          }
	                      	 
	                          @Override
	                          public boolean onResourceReady(Object resource,
	                                  Object model, Target<Object> target,
	                                  boolean isFromMemoryCache,
	                                  boolean isFirstResource) {
	                              //drawable successfully loaded
	                              changeChildComponentsVisibility();
	                              // This is the second toggle of the children. The first one, at
	                              // the end of setInterstitialContentView, hid them, so this one
	                              // shows them again just before onShow.
	                              _currentInterstitial.getCrossPromotionListener().onShow();
	                              return false;
	                          }
	                      };
	}
	
	private void setInterstitialContentView(int aOrientation)
	{
	   try
	   {
	       // The ad layout is sized to fill the whole window.
	       RelativeLayout.LayoutParams paramsAdLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
	               ViewGroup.LayoutParams.MATCH_PARENT);
	       paramsAdLayout.addRule(RelativeLayout.ALIGN_TOP);
	       paramsAdLayout.addRule(RelativeLayout.ALIGN_LEFT);
	           
	        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	           
	        // This stays -1 only when the orientation is neither landscape nor portrait.
	        int lImgId = -1;
	                   
	        if(aOrientation == Configuration.ORIENTATION_LANDSCAPE)
	        {
	        	// Locking to the orientation the caller reported keeps the chosen layout and image
	        	// from being swapped while the ad is on screen.
	        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        	CrossPromotionUtils.writeJSONLogMessage("SCREEN ORIENTATION LANDSCAPE");
	            
	        	// Layouts and ids are looked up by name in the host app's package, so the host
	        	// must ship resources with these names.
	        	int resMainLandscapeId = getResources().getIdentifier(CrossPromotionUtils.INTERSTITIAL_LAYOUT_LANDSCAPE,
	                   CrossPromotionUtils.RESOURCE_TYPE_LAYOUT,
	                   this.getPackageName());
	            
	        	_mainView = inflater.inflate(resMainLandscapeId, null);
	            
	        	lImgId = _mainView.getResources().getIdentifier(CrossPromotionUtils.INTERSTITIAL_BACKGROUND_LANDSCAPE_IMAGE_ID,
	                   CrossPromotionUtils.RESOURCE_TYPE_ID,
	                   this.getPackageName());
	        }
	        else if(aOrientation == Configuration.ORIENTATION_PORTRAIT)
	        {
	        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        	CrossPromotionUtils.writeJSONLogMessage("SCREEN ORIENTATION PORTRAIT");
	            
	        	int resMainPortraitId = getResources().getIdentifier(CrossPromotionUtils.INTERSTITIAL_LAYOUT_PORTRAIT,
	                   CrossPromotionUtils.RESOURCE_TYPE_LAYOUT,
	                   this.getPackageName());
	            
	           _mainView = inflater.inflate(resMainPortraitId, null);
	            
	           lImgId = _mainView.getResources().getIdentifier(CrossPromotionUtils.INTERSTITIAL_BACKGROUND_PORTRAIT_IMAGE_ID,
	                   CrossPromotionUtils.RESOURCE_TYPE_ID,
	                   this.getPackageName());
	        }
	        else
	        {
	        	// finish() does not end this method. _mainView is still null, so the next
	        	// getResources call throws NullPointerException, which the catch below reports as
	        	// onFailedToShow.
	        	closeActivityInterstitial();
	        }

	        int resBtnCloseId = _mainView.getResources().getIdentifier(CrossPromotionUtils.INTERSTITIAL_IMAGEBUTTON_CLOSE_ID,
	               CrossPromotionUtils.RESOURCE_TYPE_ID,
	               this.getPackageName());
	       
	        int resBtnCallToActionId = _mainView.getResources().getIdentifier(CrossPromotionUtils.INTERSTITIAL_BUTTON_CALLTOACTION_ID,
	    		   CrossPromotionUtils.RESOURCE_TYPE_ID,
		           this.getPackageName());
	       
	       int resTxAdTitle = _mainView.getResources().getIdentifier(CrossPromotionUtils.INTERSTITIAL_TEXTVIEW_MAIN_TITLE_ID, 
	    		   CrossPromotionUtils.RESOURCE_TYPE_ID, 
	    		   this.getPackageName());
	       
	       int resTxAdDescription = _mainView.getResources().getIdentifier(CrossPromotionUtils.INTERSTITIAL_TEXTVIEW_DESCRIPTION_ID, 
	    		   CrossPromotionUtils.RESOURCE_TYPE_ID, 
	    		   this.getPackageName());
	       
	       int resHideButtonId = _mainView.getResources().getIdentifier(CrossPromotionUtils.INTERSTITIAL_HIDDEN_COMPONENT_ID,
	               CrossPromotionUtils.RESOURCE_TYPE_ID,
	               this.getPackageName());
	       
	        _mainView.setBackgroundColor(Color.BLACK);	        
	        _hiddenButton = (Button) _mainView.findViewById(resHideButtonId);
	        _imgButtonClose = (ImageButton)_mainView.findViewById(resBtnCloseId);
	           
	        // With lImgId set to -1, findViewById returns null and Glide's into() fails. Any null
	        // view lookup from here on also ends in the catch below.
	        ImageView lCurrentImageView = (ImageView)_mainView.findViewById(lImgId);
	           
	        // The load runs asynchronously, and its result arrives through _requestListener.
	        Glide.with(this)
	                .load(_currentInterstitial.getUrlImage())
	                .listener(_requestListener)
	                .crossFade()
	                .into(lCurrentImageView);
	                                  
	        _txAdTitle = (TextView)_mainView.findViewById(resTxAdTitle);
	        _txAdTitle.setText(_currentInterstitial.getTitle());
	        
	        _txAdDescription = (TextView)_mainView.findViewById(resTxAdDescription);
	        _txAdDescription.setText(_currentInterstitial.getDescription());
	        
	        _btnCallToAction = (Button)_mainView.findViewById(resBtnCallToActionId);
	        _btnCallToAction.setText(_currentInterstitial.getCallToActionText());
	        
	        Typeface typeface= Typeface.createFromAsset(getAssets(), "fonts/oswaldbold.ttf");
	        _txAdTitle.setTypeface(typeface);
	        _txAdDescription.setTypeface(typeface);
	        _btnCallToAction.setTypeface(typeface);
	        
	        // Click and touch handlers are wired before the view is attached, so the ad never
	        // shows without them.
	        setInterstitialActions();
	           
	        this.addContentView(_mainView, paramsAdLayout);
	           
	        // This first toggle hides every visible child except _hiddenButton until the image is
	        // ready. It relies on running before onResourceReady, which makes the second toggle.
	        changeChildComponentsVisibility();
	   }
	   catch (NullPointerException lException)
	   {
	       Error result = new Error(lException);
	       // The ad can be null here if the handler had no current interstitial. In that case only
	       // the activity closes.
	       if(_currentInterstitial != null)
	            _currentInterstitial.getCrossPromotionListener().onFailedToShow(result);
	       closeActivityInterstitial();
	   }
	}

	private void setInterstitialActions()
	{
		// A tap anywhere on the root background does the same as the call-to-action button: it
		// opens the link and reports a click.
		_mainView.setOnClickListener(new View.OnClickListener() {
		    
            @Override
            public void onClick(View v) {
            	goToMarket();
            	_currentInterstitial.getCrossPromotionListener().onClick();
            }
        });
		
		_btnCallToAction.setOnTouchListener(new View.OnTouchListener() {
		    
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        // Tint the button while it is pressed
                        view.getBackground().setColorFilter(0xE0F47521, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        view.getBackground().clearColorFilter();
                        view.invalidate();
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires when the button is released.
                return false;
            }
        });
		
    	_btnCallToAction.setOnClickListener(new View.OnClickListener() {
	        
            @Override
            public void onClick(View v) {
            	goToMarket();
            	_currentInterstitial.getCrossPromotionListener().onClick();
            }
        });
    	
		// Closing only finishes the activity. onClose is reported later, from onDestroy.
		_imgButtonClose.setOnClickListener(new View.OnClickListener() {
	        
	            @Override
	            public void onClick(View v) {
	                closeActivityInterstitial();
	            }
	        });
	}
	
	/**
	 * Flips each direct child: VISIBLE becomes INVISIBLE, and INVISIBLE or GONE becomes VISIBLE.
	 * Two calls bring visible children back to VISIBLE, while a child that started GONE ends up
	 * INVISIBLE. Grandchildren are not touched.
	 */
	private void changeChildComponentsVisibility()
	{
	   int lMainLayoutChilds = ((ViewGroup) _mainView).getChildCount();

	   for (int lCounter = 0; lCounter < lMainLayoutChilds; lCounter++) {
	       View lChildView = ((ViewGroup) _mainView).getChildAt(lCounter);
	       
	       // View does not override equals, so this is an identity check against the hidden
	       // button.
	       if(!lChildView.equals(_hiddenButton))
	       {
		       if(lChildView.getVisibility() == View.VISIBLE)
		           lChildView.setVisibility(View.INVISIBLE);
		       else
		           lChildView.setVisibility(View.VISIBLE);
	       }
	   }
	}
	
	/**
	 * Opens the ad link with ACTION_VIEW; if no app can open the URI, nothing opens.
	 */
	private void goToMarket()
	{
	    Intent lGoToMarketIntent = new Intent(Intent.ACTION_VIEW);
	    lGoToMarketIntent.setData(Uri.parse(_currentInterstitial.getUrlLink()));
	    try {
	        startActivity(lGoToMarketIntent);
	    } catch (ActivityNotFoundException e) {
	        CrossPromotionUtils.writeJSONLogMessage(e.getMessage());
	    }
	}

	private void closeActivityInterstitial()
	{
	   // Finishing triggers onDestroy, which resets the handler's repeat timer and reports
	   // onClose.
	   this.finish();
	}
}
