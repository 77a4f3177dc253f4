/*
 * Holds process-wide static state for interstitial ads: a full list and a FIFO that rotates
 * through them. Either a '#'-delimited string or a JSON array loads ads into the list. Each ad
 * also goes into the FIFO, unless its promoted package is already installed.
 * isInterstitialAvailable takes the next showable ad from the FIFO, puts it back at the tail and
 * checks an optional repeat-time gate and image reachability. The ad it picks becomes
 * _currentInterstitial, which CrossPromotionActivity reads. ResetTimeShowInterstitial restarts the
 * gate and is called when that activity is destroyed.
 */
package com.mirolix;

import android.content.res.Configuration;

import com.mirolix.utils.CrossPromotionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CrossPromotionAdHandler
{
	private static CrossPromotionInterstitial       _currentInterstitial       		= null;
    private static ArrayList<CrossPromotionInterstitial>    _interstitialList           = null;
    /**
     * Wall-clock milliseconds of the last reset. A value of 0 means no reset yet, and the first
     * gate check then passes.
     */
    private static long                             _lastTimeShowed							= 0;
    /**
     * Repeat interval in seconds. A value of 0 turns the time gate off.
     */
    private static int                              _repeatTime             				= 0;
	/**
	 * Saved for ads added later through the JSON path. Only that path copies it onto new ads.
	 */
	private static ICrossPromotionListener			_crossPromotionListener					= null;
    /**
     * Holds a subset of _interstitialList in rotation order. Both collections are created
     * together, so the FIFO is non-null whenever the list is.
     */
    private static Queue<CrossPromotionInterstitial>	_interstitialsFifo = null;

    public static void initInterstitials(String aParams, int aRepeatTime)
    {
        // Only positive values replace the interval; 0 or a negative value keeps the previous one.
        if(aRepeatTime > 0)
            _repeatTime = aRepeatTime;
      
        initInterstitials(aParams);
    }
      
    public static void initInterstitials(String aParams)
    {
        // Format: a count followed by 7 fields per ad. For example, "1#link#img#T#D#0#5#30" yields
        // one ad with view counter 0, priority 5 and repeat 30.
        String[] lAux = aParams.split("#");
          
        int lCount = 0;
      
        // A non-numeric field throws NumberFormatException, which is not caught here.
        int lInterstitialCount = Integer.parseInt(lAux[lCount]);
        lCount++;
      
        for (int lInterCount = 0;lInterCount < lInterstitialCount; lInterCount++)
        {
            //Check for a empty structure, if so, ignore this ad and its 7 fields.
            if(lAux[lCount] == null || lAux[lCount].isEmpty())
            {
                // Skipping 7 moves the index to the next ad's first field, so the blank link slot
                // counts as one of the 7 fields.
                lCount += 7;
                continue;
            }
      
            String lUrlLink = lAux[lCount];
            lCount++;
            String lUrlImage = lAux[lCount];
            lCount++;
            String lTitle = lAux[lCount];
            lCount++;
            String lDescription = lAux[lCount];
            lCount++;
            int lAdViewCounter = Integer.parseInt(lAux[lCount]);
            lCount++;
            int lAdPriority = Integer.parseInt(lAux[lCount]);
            lCount++;
            int lRepeatTime = Integer.parseInt(lAux[lCount]);
            lCount++;
            
            boolean lImageExists = false;
            
            // Reachability is checked once at load time. isInterstitialAvailable checks it again
            // later if this returns false.
            if(CrossPromotionUtils.exists(lUrlImage))
            {
            	lImageExists = true;
            }
            
            addCrossPromotionInterstitial("", lUrlLink, lUrlImage, lTitle, lDescription, lAdViewCounter, lAdPriority, lRepeatTime, lImageExists);
        }
      }
    
    public static void initInterstitialsJSON(String aParams, int aRepeatTime)
    {     
    	try {	    	
    		if(aRepeatTime > 0)
	   		{  	    			
	   			_repeatTime = aRepeatTime;	   			
	   		}
    		
	    	JSONArray jsonArray = new JSONArray(aParams);    	
	    	int jsonArrayLength = jsonArray.length();    	
	    	
	    	for(int i = 0; i < jsonArrayLength; i++)
	    	{
	    		JSONObject myJSONObject = jsonArray.getJSONObject(i);
	    		
	    		if(myJSONObject.has("CrossPromotionInterstitial"))
	    		{
	    			JSONObject myJSON = myJSONObject.getJSONObject("CrossPromotionInterstitial");
	    			boolean imageExists = false;	    			
	    			String imageUrl = "";
	    			
	    			// The image URL is fixed by the main activity's orientation at load time. A
	    			// missing key leaves it as "".
	    			if (CrossPromotionUtils._mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {	    				
	    				imageUrl = myJSON.optString("url_image_landscape", imageUrl);
	    			}
	    			else {
	    				imageUrl = myJSON.optString("url_image_portrait", imageUrl);
	    			}
	    			
	    			if(CrossPromotionUtils.exists(imageUrl)) {

                        imageExists = true;

                    }
	    			
	    			addCrossPromotionInterstitial(myJSON, imageExists);
	    		}
	    	}
	    	
    	}
    	catch (JSONException e)
    	{
    		CrossPromotionUtils.writeJSONLogMessage(e.getMessage());
    	}
    	catch (Exception e)
    	{
    		CrossPromotionUtils.writeJSONLogMessage(e.getMessage());
    	}
    }
    
    public static void setInterstitialsListener( ICrossPromotionListener aListener)
    {
    	// The listener is applied to the ads already loaded and is not saved, so ads added later
    	// keep whatever the JSON path gives them.
    	if(_interstitialList != null)
    	{
    		for(int i = 0; i < _interstitialList.size(); i++)
    		{
    			_interstitialList.get(i).setCrossPromotionListener(aListener);
    		}
    	}
    	else
    	{
    		// This is saved only when no list exists yet, and only the JSON loader applies it.
    		_crossPromotionListener = aListener;
    		CrossPromotionUtils.writeJSONLogMessage("interstitials list is null");
    	}
    }

    /**
     * Even when it returns false, this call changes state: it replaces _currentInterstitial, puts
     * the ad back in the queue and may drop unavailable ads. It also counts a view each time it
     * returns true.
     */
    public static boolean isInterstitialAvailable()
    {
        if(hasInterstitials())
        {
            if(_currentInterstitial != null)
                _currentInterstitial = null;
              
            _currentInterstitial = getInterstitialFromQueue();
            
            if(_currentInterstitial != null)
            {
                // Re-queue the ad so the queue rotates through the interstitials
                _interstitialsFifo.add(_currentInterstitial);
                if(_repeatTime > 0)
                {
                    // Example with _repeatTime 30: the gate opens only when more than 30000 ms
                    // have passed since the last reset.
                    if(mustShowInterstitialByTime())
                    {
                    	if(_currentInterstitial.isImageReachable())
                    	{
                    		_currentInterstitial.incrementAdViewCounter();
                    		return true;
                    	}
                    	else
                    	{
                    		// If the image URL now checks as existing, that result is saved, so
                    		// later calls skip the check.
                    		if(CrossPromotionUtils.exists(_currentInterstitial.getUrlImage()))
                    		{                    			
                    			_currentInterstitial.setImageReachable(true);
                        		_currentInterstitial.incrementAdViewCounter();
                        		return true;
                    		}
                    	}
                    }
              
                    // The ad stays current and queued even when the gate is closed or its image
                    // cannot be reached.
                    return false;
                }
                else
                {
                	if(_currentInterstitial.isImageReachable())
                	{
		                _currentInterstitial.incrementAdViewCounter();
		                return true;
                	}
                	else
                	{
                		if(CrossPromotionUtils.exists(_currentInterstitial.getUrlImage()))
                		{
                            _currentInterstitial.setImageReachable(true);
                            _currentInterstitial.incrementAdViewCounter();
                			return true;
                    	}
                	}
                }
            }
        }       
        return false;
    }
    
    public static CrossPromotionInterstitial getInterstitialFromQueue()
    {
    	CrossPromotionInterstitial interstitialToShow = null;
    	
    	// Ads that are not available are dropped from the queue for good but stay in
    	// _interstitialList. An empty queue yields null.
    	while(!_interstitialsFifo.isEmpty())
    	{
    		if(_interstitialsFifo.peek().isAvailableToShow())
    		{
    			interstitialToShow = _interstitialsFifo.poll();
    			break;
    		}
    		else
    		{
    			_interstitialsFifo.poll();
    		}
    	}
    	
    	return interstitialToShow;
    }
    
    public static CrossPromotionInterstitial getCurrentInterstitial()
    {
        return _currentInterstitial;
    }
    
    private static void addCrossPromotionInterstitial(String aType, String aUrl, String aImageUrl, String aTitle, String aDescription, int aCounterView, int aPriority, int aCanRepeat, boolean aReachable)
    {
        if(_interstitialList == null)
        {
            _interstitialList = new ArrayList<CrossPromotionInterstitial>();
            _interstitialsFifo = new LinkedList<CrossPromotionInterstitial>();
        }
          
        // Ads with an empty or null link or image URL are silently skipped, though the collections
        // are still created.
        if(aUrl!=null && !aUrl.isEmpty() && aImageUrl!=null && !aImageUrl.isEmpty())
        {            
            CrossPromotionInterstitial lInterstitial = new CrossPromotionInterstitial(aImageUrl,aUrl, CrossPromotionUtils._mainActivity,aPriority,aTitle,aDescription,aCounterView,aCanRepeat);
            lInterstitial.setImageReachable(aReachable);
            _interstitialList.add(lInterstitial);           

            // An ad whose package is already installed is kept in the list, so it still gets
            // listeners, but it is never shown.
            if(!CrossPromotionUtils.adPackageAlreadyInstalled(lInterstitial.getPackage()))
            {
            	_interstitialsFifo.add(lInterstitial);
            }
        }
    }
    
    private static void addCrossPromotionInterstitial(JSONObject aJSONObject, boolean aReachable)
    {
     	CrossPromotionUtils.writeJSONLogMessage("addCrossPromotionInterstitial JSONObject");    	
     	
    	if(_interstitialList == null)
        {
            _interstitialList = new ArrayList<CrossPromotionInterstitial>();
            _interstitialsFifo = new LinkedList<CrossPromotionInterstitial>();
        }
    	 
    	// Unlike the string loader, this path does not check for an empty link or image.
    	CrossPromotionInterstitial lInterstitial = new CrossPromotionInterstitial(CrossPromotionUtils._mainActivity, aJSONObject, aReachable);
    	lInterstitial.setCrossPromotionListener(_crossPromotionListener);
        _interstitialList.add(lInterstitial);
        CrossPromotionUtils.writeJSONLogMessage("Package: " + lInterstitial.getPackage());
        
        if(!CrossPromotionUtils.adPackageAlreadyInstalled(lInterstitial.getPackage()))
    	{
    		_interstitialsFifo.add(lInterstitial);
    	}
    }
      
    private static ArrayList<CrossPromotionInterstitial> getInterstitialList()
    {
        return _interstitialList;
    }
      
    public static CrossPromotionBubble getCurrentBubble()
    {
        // This always returns null, so the activity's bubble branch stores null.
        return null;
    }
      
    private static boolean hasInterstitials()
    {
        // This checks the list, not the queue. When the queue is empty, getInterstitialFromQueue
        // returns null and the caller returns false.
        return (_interstitialList != null && _interstitialList.size() > 0);
    }
    
    private static boolean IsTimeRepeatInterstitialCompleted()
    {
        boolean lResult = true;
        // The first check records the current time and passes. Later checks compare against that
        // time until ResetTimeShowInterstitial moves it.
        if(_lastTimeShowed == 0)
        {
            Calendar lCal = Calendar.getInstance();
            _lastTimeShowed = lCal.getTimeInMillis();
            lResult = true;
        }
        else
        {
            Calendar lCal = Calendar.getInstance();
            long lTimeShowed = lCal.getTimeInMillis();
            lTimeShowed -= _lastTimeShowed;
            long lAdRepeatML = _repeatTime * 1000;
            // An elapsed time exactly equal to the interval still counts as not done: 30000 ms
            // against 30 s returns false.
            if(lTimeShowed <= lAdRepeatML)
                lResult = false;
        }
          
        return lResult;
    }
      
    public static void ResetTimeShowInterstitial()
    {
        Calendar lCal = Calendar.getInstance();
        _lastTimeShowed = lCal.getTimeInMillis();
    }
      
    private static boolean mustShowInterstitialByTime()
    {
        return IsTimeRepeatInterstitialCompleted();
    }
}
