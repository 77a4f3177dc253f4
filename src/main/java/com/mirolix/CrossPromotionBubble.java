/*
 * A bubble ad that keeps only the link and image URL given to its constructor. Every setter does
 * nothing, and the other getters return null, 0 or false.
 */
package com.mirolix;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Ad cross promotion bubble.<br />
 * Bubble ad class for Ad promotion.
 */
class CrossPromotionBubble extends CrossPromotionAd
{

	@Override
	protected void initialize() {
		 
	}

	/**
	 * The constructor stores both URLs here, and the getters return them as given.
	 */
	@Override
	protected void initialize(String aUrlLink, String aUrlImage)
	{
	    _urlLink   = aUrlLink;
	    _urlImage   = aUrlImage;
	}
  
	/**
	 * Constructor with parameters of the class.
	 * @param aUrlLink The market url of the application to promote.
	 * @param aUrlImage An url image to download from url.
	 */
	public CrossPromotionBubble(String aUrlLink, String aUrlImage)
	{
	    initialize(aUrlLink,aUrlImage);
	}

	/**
	 * The setters ignore their arguments, so the link and image are fixed at construction.
	 */
	@Override
	public void setUrlLink(String aUrl) {
		
	}

	@Override
	public void setUrlImage(String aUrl) {
		
	}

	@Override
	public void setUrlAction(String aUrl) {
		
	}

	@Override
	public void setReferrer(String aReferrer) {
		
	}

	@Override
	public void setMainImagePath(String aPath) {
		
	}

	@Override
	public void setMainImageFileName(String aFileName) {
		
	}

	@Override
	public void setMainImage(Bitmap aImage) {
		
	}

	@Override
	public void setIcon(Bitmap aIcon) {
		
	}

	@Override
	public void setPriority(int aPriority) {
		
	}

	@Override
	public String getUrlLink() {
		return _urlLink;
	}

	@Override
	public String getUrlImage() {
		return _urlImage;
	}

	@Override
	public String getUrlAction() {
		return null;
	}

	@Override
	public String getReferrer() {
		return null;
	}

	@Override
	public String getMainImagePath() {
		return null;
	}

	@Override
	public String getMainImageFileName() {
		return null;
	}

	@Override
	public Bitmap getMainImage() {
		return null;
	}

	@Override
	public int getPriority() {
		// This returns 0, not the base class's default of -1 in _priority.
		return 0;
	}

	@Override
	public void setParentActivity(Activity aActivity) {
		
	}

	@Override
	public Activity getParentActivity() {
		return null;
	}

	@Override
	public void setCrossPromotionListener(ICrossPromotionListener aListener) {
		
	}

	@Override
	public ICrossPromotionListener getCrossPromotionListener() {
		// This always returns null, so callers that notify a listener need a null check.
		return null;
	}

	@Override
	public boolean isImageReachable() {
		// A bubble never reports its image as reachable, and setImageReachable cannot change that.
		return false;
	}

	@Override
	public void setImageReachable(boolean aReachable) {
		
	}

	@Override
	public String getPackage() {
		return null;
	}

	@Override
	public void setPackage(String aPackage) {
		
	}

	@Override
	public Bitmap getIcon() {
		return null;
	}

}
