package com.mirolix;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Ad cross promotion abstract class.<br />
 * Abstract class containing the basic Ad functionality.
 */
abstract class CrossPromotionAd
{
	protected String		_urlLink            	= "";
    protected String    	_urlImage           	= "";
    protected String    	_urlAction          	= "";
    protected String    	_referrer           	= "";
    protected String    	_mainImagePath          = "";
    protected String    	_mainImageFileName      = "";
    protected String      	_package				= "";
    protected Bitmap    	_mainImage          	= null;
    protected Bitmap    	_mainIcon    	      	= null;
    /**
     * -1 means no priority has been assigned.
     */
    protected int       	_priority           	= -1;
    /**
     * Stays false until someone confirms the image URL can be reached. The handler checks this
     * before showing an ad.
     */
    protected boolean       _imgReachable			= false;
    protected Activity  	_parentActivity     	= null;
    /**
     * Receives the show, click, close and failure events. The activity calls it without a null
     * check, so interstitials need one set before they are displayed.
     */
    protected ICrossPromotionListener _crossPromotionListener   = null;
    
    /**
     * Initializes the ad.
     */
    protected abstract void initialize();

    /**
     * Initializes the ad with parameters.
     * @param aUrlLink The market url of the application to promote.
     * @param aUrlImage An url image to download from url.
     */
    protected abstract void initialize(String aUrlLink, String aUrlImage);
    
    /**
     * Sets the Ad url.
     * @param aUrl The url directing to the market or android application.
     */
    public abstract void setUrlLink(String aUrl);
    
    /**
     * Sets the Ad image url.
     * @param aUrl The url to load an image from the server.
     */
    public abstract void setUrlImage(String aUrl);
    
    /**
     * Sets the url Ad action.
     * @param aUrl An url for Ad targeting action.
     */
    public abstract void setUrlAction(String aUrl);
    
    /**
     * Sets the referrer.
     * @param aReferrer A parameter with referrer before going to market.
     */
    public abstract void setReferrer(String aReferrer);
    
    /**
     * Sets the local storage path of the image Ad.
     * @param aPath An String path to access a image from local storage.
     */
    public abstract void setMainImagePath(String aPath);
    
    /**
     * Sets the local storage filename of the Ad.
     * @param aFileName Filename of the image when is stored in local storage.
     */
    public abstract void setMainImageFileName(String aFileName);
    
    /**
     * Sets the image of the ad.
     * @param aImage Bitmap of the image of the ad.
     */
    public abstract void setMainImage(Bitmap aImage);
    
    /**
     * Sets the image icon.
     * @param aIcon A Bitmap image of the promotional icon.
     */
    public abstract void setIcon(Bitmap aIcon);
    
    /**
     * Sets the package name of the Ad.
     * @param aPackage The package name of the promoted application.
     */
    public abstract void setPackage(String aPackage);    
    
    /**
     * Sets the priority of the bubble/ad.
     * @param aPriority The numerical priority of the ad to be shown.
     */
    public abstract void setPriority(int aPriority);
    
    /**
     * Sets the parent activity of the ad.
     * @param aActivity The parent activity where the ad should be shown.
     */
    public abstract void setParentActivity(Activity aActivity);    
    
    /**
     * Sets the ICrossPromotionListener of the ad.
     * @param aListener The ICrossPromotionListener instance linked to the ad.
     */
    public abstract void setCrossPromotionListener(ICrossPromotionListener aListener);    
    
    /**
     * Gets the url Ad.
     * @return The url directing to the market or android application.
     */
    public abstract String getUrlLink();
    
    /**
     * Gets the Ad image url.
     * @return The url to load an image from the server.
     */
    public abstract String getUrlImage();

    /**
     * Gets the url for tracking actions.
     * @return The url for promotional actions tracking.
     */
    public abstract String getUrlAction();    
    
    /**
     * Gets the referrer.
     * @return A parameter with referrer before going to market.
     */
    public abstract String getReferrer();    
    
    /**
     * Gets the local storage path of the image Ad.
     * @return An String path to access a image from local storage.
     */
    public abstract String getMainImagePath();    
    
    /**
     * Gets the local storage filename of the Ad.
     * @return Filename of the image when is stored in local storage.
     */
    public abstract String getMainImageFileName();    
    
    /**
     * Gets the image of the ad.
     * @return Bitmap of the image of the ad.
     */
    public abstract Bitmap getMainImage();    
    
    /**
     * Gets the image icon.
     * @return A Bitmap image of the promotional icon.
     */
    public abstract Bitmap getIcon();
    
    /**
     * Gets the package of the ad.
     * @return The ad's package name.
     */
    public abstract String getPackage();
    
    /**
     * Gets the priority of the bubble/ad.
     * @return The numerical priority of the ad to be shown.
     */
    public abstract int getPriority();
    
    /**
     * Gets the parent activity of the ad.
     * @return The parent activity where the ad should be shown.
     */
    public abstract Activity getParentActivity();
    
    /**
     * Gets the ICrossPromotionListener of the ad.
     * @return The ICrossPromotionListener instance linked to the ad.
     */
    public abstract ICrossPromotionListener getCrossPromotionListener();
    
    /**
     * Checks if the image of the ad can be displayed.
     * @return A boolean value telling if the image can be displayed (or reached).
     */
    public abstract boolean isImageReachable();
    
    /**
     * Sets the image of the ad as reachable.
     * @param aReachable Image reachable by the application.
     */
    public abstract void setImageReachable(boolean aReachable);
}
