/*
 * Holds one cross-promotion interstitial ad: its link, image and icon URLs, its texts, its
 * priority and the view-count rules that decide whether it may still be shown. It is filled in one
 * of two ways. From JSON, it takes the image for the main activity's current orientation and the
 * texts for the current language. From explicit arguments, it goes through Start, which resets
 * fields with initialize and then applies SetParams. Callers then check isAvailableToShow before a
 * display and call incrementAdViewCounter after it; both read _viewCounter, _maxViewCounter,
 * _useMaxViewCounter, _canBeRepeated and _isAvailable.
 */
package com.mirolix;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.mirolix.utils.CrossPromotionUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class CrossPromotionInterstitial extends CrossPromotionAd {
	private static final String TYPE_LANDSCAPE = "landscape";
	private static final String TYPE_PORTRAIT = "portrait";
	public static final String TYPE_LANDSCAPE_FULLSCREEN = "landscapefullscreen";
	public static final String TYPE_PORTRAIT_FULLSCREEN = "portraitfullscreen";
	public static final String TYPE_LANDSCAPE_FULLSCREEN_INF = "landscapefullscreeninf";
	public static final String TYPE_PORTRAIT_FULLSCREEN_INF = "portraitfullscreeninf";
	private static boolean _enabled = false;
	private Context _context = null;
	private String _iconUrl;
	private String _title;
	private String _description;
	private String _callToAction;
	private String _callToActionText;
	/**
	 * Number of views recorded by incrementAdViewCounter; isAvailableToShow compares it with
	 * _maxViewCounter.
	 */
	private int _viewCounter = 0;
	private int _maxViewCounter = 4;
	/**
	 * Only read for non-repeatable ads, where the first counted view clears it.
	 */
	private boolean _isAvailable = true;
	private boolean _canBeRepeated = true;
	/**
	 * Turns the view limit on; set by a positive max_view_counter or view count, and never by
	 * initialize.
	 */
	private boolean _useMaxViewCounter = false;
	public static final int INTERSTITIAL_DEFAULT_PRIORITY = 10;
	public static final int INTERSTITIAL_DEFAULT_VIEWCOUNTER = 4;
	
	/**
	 * Any exception is only logged, so the object can end up partly filled with whatever fields
	 * were read before the failure; a missing "languages" array or id leaves the default texts.
	 */
	public CrossPromotionInterstitial(Activity aActivity, JSONObject aInterstitialData, boolean aReachable) {
		// Set before the try, so the reachability flag is kept even when reading the JSON fails or
		// no activity is given.
		this._imgReachable = aReachable;
		try{	
				CrossPromotionUtils.writeJSONLogMessage(aInterstitialData.toString());
				// With a null activity only the reachability flag is stored and fields keep their
				// declared or inherited values; initialize is not called on this path.
				if(aActivity != null){
					
						this._parentActivity = aActivity;
						
						this._urlLink = aInterstitialData.optString("url_link", this._urlLink);
						// The referrer is appended straight onto the link, and its fallback is the
						// referrer held before the field is updated below, so a JSON without
						// "referrer" appends the earlier value.
						this._urlLink += aInterstitialData.optString("referrer", this._referrer);
						// Orientation is read from the main activity stored in
						// CrossPromotionUtils, not from aActivity, so that must be set first;
						// otherwise the exception is caught and the remaining fields stay unread.
						Configuration conf = CrossPromotionUtils._mainActivity.getResources()
								.getConfiguration();
						if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
							this._urlImage = aInterstitialData
									.optString(
											"url_image_landscape",
											this._urlImage);
						} else {
							this._urlImage = aInterstitialData
									.optString(
											"url_image_portrait",
											this._urlImage);
						}
						this._iconUrl = aInterstitialData.optString("url_icon", this._iconUrl);
						this._callToAction = aInterstitialData.optString("call_to_action_link", this._callToAction);
						// Here the package comes straight from the "package" key; it is not parsed
						// from the link as SetParams does.
						this._package = aInterstitialData.optString("package", this._package);
						this._referrer = aInterstitialData.optString("referrer", this._referrer);
						this._priority = aInterstitialData.optInt("priority", INTERSTITIAL_DEFAULT_PRIORITY);
						this._maxViewCounter = aInterstitialData.optInt("max_view_counter", this._maxViewCounter);
						this._canBeRepeated = aInterstitialData.optBoolean("can_be_repeated", this._canBeRepeated);
						
						// A zero or negative priority ends up as 10; for example, priority -3
						// gives 10.
						if (this._priority <= 0) {
							this._priority = INTERSTITIAL_DEFAULT_PRIORITY;
						}

						// The field starts at 4, so the limit is on unless the JSON gives zero or
						// less; for example, max_view_counter 0 leaves no view limit.
						if(this._maxViewCounter > 0)
							this._useMaxViewCounter = true;
						
						JSONArray interstitialLanguage = aInterstitialData.optJSONArray("languages");
						JSONObject languageInfo;
						String languageId;
						// A missing array gives zero iterations, so control falls through to the
						// default texts.
						int languageSize = interstitialLanguage != null ? interstitialLanguage.length() : 0;
						boolean langFound = false;
						for(int i=0; i < languageSize; i++){
							// getJSONObject throws if an entry is not an object, which ends the
							// whole parse through the catch.
							languageInfo = interstitialLanguage.getJSONObject(i);
							languageId = languageInfo.optString("id");
							// Ids are matched ignoring case, so "EN" matches "en", and the first
							// match wins; the language field must not be null, which init guards
							// by defaulting it to "en".
							if(languageId.compareToIgnoreCase(CrossPromotionUtils._crossPromotionLang) == 0){
								this._title = languageInfo.optString("title", this._title);
								this._description = languageInfo.optString("description", this._description);
								this._callToActionText = languageInfo.optString("call_to_action", this._callToActionText);
								CrossPromotionUtils.writeJSONLogMessage("-- title: "+this._title);
								CrossPromotionUtils.writeJSONLogMessage("-- description: "+this._description);
								langFound = true;
								break;
							}
						}
						if(!langFound){
							this._title = aInterstitialData.optString("deftitle", this._title);
							this._description = aInterstitialData.optString("defdescription", this._description);
							this._callToActionText = aInterstitialData.optString("defcalltoactiontext", this._callToActionText);
						}
						
						CrossPromotionUtils.writeJSONLogMessage("--Package: "
								+ this._package);
	
				}
			} catch (Exception e) {
				CrossPromotionUtils.writeJSONLogMessage(e.getMessage());
			}
		}
	
	public CrossPromotionInterstitial(String aUrlImage, String aUrlLink) {
		// With no activity, the Start overload that takes none keeps the given URLs.
		this.Start(aUrlImage, aUrlLink, -1 ,"","","",INTERSTITIAL_DEFAULT_VIEWCOUNTER,false);
	}

	public CrossPromotionInterstitial(String aUrlImage, String aUrlLink, Activity aActivity) {
		this.Start(aUrlImage, aUrlLink, aActivity, -1, "","","",INTERSTITIAL_DEFAULT_VIEWCOUNTER,1);
	}
	
	public CrossPromotionInterstitial(String aUrlImage, String aUrlLink, Activity aActivity, int aPriority) {
		this.Start(aUrlImage, aUrlLink, aActivity, aPriority, "","","",INTERSTITIAL_DEFAULT_VIEWCOUNTER,1);
	}
	
	public CrossPromotionInterstitial(String aUrlImage, String aUrlLink, Activity aActivity, int aPriority, String aIconUrl) {
		this.Start(aUrlImage, aUrlLink,  aActivity, aPriority, aIconUrl, "","",INTERSTITIAL_DEFAULT_VIEWCOUNTER,1);
	}
	
	public CrossPromotionInterstitial(String aUrlImage, String aUrlLink, Activity aActivity, int aPriority, String aIconUrl, String aTitle) {
		this.Start(aUrlImage, aUrlLink,  aActivity, aPriority, aIconUrl, aTitle, "",INTERSTITIAL_DEFAULT_VIEWCOUNTER,1);
	}
	
	public CrossPromotionInterstitial(String aUrlImage, String aUrlLink, Activity aActivity, int aPriority, 
			String aTitle, String aDescription, int aCounterView, int aCanBeRepeated) {
		this.Start(aUrlImage, aUrlLink,  aActivity, aPriority, "", aTitle, aDescription, aCounterView,aCanBeRepeated);
	}

	private void Start (String aUrlImage, String aUrlLink, 
				int aPriority, String aIconUrl, String aTitle, String aDescription, int aViewCounter, boolean aReachable){
		this.initialize();
		// Repeat flag 1 keeps the ad repeatable, and the -1 priority from the short constructor
		// keeps the default of 10.
		this.SetParams(aUrlImage, aUrlLink,  aIconUrl, aTitle, aDescription, aPriority, aViewCounter,1);
		
	}

	private void Start (String aUrlImage, String aUrlLink, Activity aActivity,
							int aPriority, String aIconUrl, String aTitle,String aDescription, int aViewCounter, int aCanBeRepeated){
		// A null activity skips both the reset and the assignment, leaving every field at its
		// declared value.
		if(aActivity != null){
			this._parentActivity = aActivity;
			this.initialize();
			this.SetParams(aUrlImage, aUrlLink,  aIconUrl, aTitle, aDescription, aPriority, aViewCounter, aCanBeRepeated);
		}
	}
	
	private void SetParams(String aImageUrl, String aUrl, String aIconUrl, String aTitle, String aDescription, int aPriority, int aViewCounter, int aCanBeRepeated) {
		this._urlLink = aUrl;
		this._urlImage = aImageUrl;
		this._iconUrl = aIconUrl;
		this._title = aTitle;
		this._description = aDescription;
		
		// Zero or negative, such as the -1 the short constructors pass, keeps the priority that
		// initialize set to 10.
		if(aPriority > 0)
			this._priority = aPriority;
		
		// A positive count both sets the limit and enables it; zero or less leaves the flag as it
		// was.
		if(aViewCounter > 0){
			this._maxViewCounter = aViewCounter;
			this._useMaxViewCounter = true;
		}
		
		// Only 0 turns repetition off; any other value keeps the true that initialize set.
		if(aCanBeRepeated == 0)
			this._canBeRepeated = false;
		
		// The package name is taken from the "id=" query parameter of the link
		// Each match overwrites the last, so the last "id=" value wins; for "x?id=a.b&r=1" and
		// "x?id=a.b" the package is "a.b".
		Pattern pattern = Pattern.compile("id=([^&]*)");
		// The pattern is not tied to a parameter name, so "x?appid=z" also yields "z"; a link with
		// no "id=" leaves the package empty, as initialize set it.
		Matcher matcher = pattern.matcher(this._urlLink);
		while (matcher.find()) {
			this._package = matcher.group(1);
		}
	}
	
	@Override
	protected void initialize() {
		// Clears the state that SetParams and the view counting rely on; _callToActionText,
		// _referrer and _useMaxViewCounter are left untouched.
		this._urlLink = "";
		this._urlImage = "";
		this._urlAction = "";
		this._viewCounter = 0;
		this._priority = INTERSTITIAL_DEFAULT_PRIORITY;
		this._maxViewCounter = INTERSTITIAL_DEFAULT_VIEWCOUNTER;
		this._package = "";
		this._canBeRepeated = true;
		this._isAvailable = true;

		this._iconUrl = "";
		this._title = "";
		this._description = "";
		this._callToAction = "";

	}

	@Override
	protected void initialize(String aUrlLink, String aUrlImage) {

	}

	@Override
	public String getUrlLink() {
		return this._urlLink;
	}

	@Override
	public String getUrlImage() {
		return this._urlImage;
	}

	@Override
	public String getUrlAction() {
		return this._urlAction;
	}

	@Override
	public String getReferrer() {
		return this._referrer;
	}

	@Override
	public Bitmap getMainImage() {
		return null;
	}

	@Override
	public Bitmap getIcon() {
		return null;
	}

	@Override
	public int getPriority() {
		return this._priority;
	}

	@Override
	public Activity getParentActivity() {
		return this._parentActivity;
	}

	@Override
	public ICrossPromotionListener getCrossPromotionListener() {
		return this._crossPromotionListener;
	}

	@Override
	public void setUrlLink(String aUrl) {
		this._urlLink = aUrl;
		
	}

	@Override
	public void setUrlImage(String aUrl) {
		this._urlImage = aUrl;
	}

	@Override
	public void setUrlAction(String aUrl) {
		this._urlAction = aUrl;
	}

	@Override
	public void setReferrer(String aReferrer) {
		this._referrer = aReferrer;
	}

	@Override
	public void setMainImage(Bitmap aImage) {
		
	}

	@Override
	public void setIcon(Bitmap aIcon) {
		
	}

	@Override
	public void setPriority(int aPriority) {
		this._priority = aPriority;
	}

	@Override
	public void setParentActivity(Activity aActivity) {
		this._parentActivity = aActivity;
	}

	@Override
	public void setCrossPromotionListener(ICrossPromotionListener aListener) {
		this._crossPromotionListener = aListener;
	}
	
	public String getIconUrl() {
		return this._iconUrl;
	}

	public String getTitle() {
		return this._title;
	}

	public String getDescription() {
		return this._description;
	}

	public String getCallToActionLink() {
		return this._callToAction;
	}
	
	public String getCallToActionText() {
		return this._callToActionText;
	}

	public int getViewCounter() {
		return this._viewCounter;
	}

	public void setIconUrl(String aUrl) {
		this._iconUrl = aUrl;
	}

	public void setTitle(String aTitle) {
		this._title = aTitle;
	}

	public void setDescription(String aDescription) {
		this._description = aDescription;
	}

	public void setCallToActionLink(String aAction) {
		this._callToAction = aAction;
	}
	
	public void setCallToActionText(String aActionText) {
		this._callToActionText = aActionText;
	}

	public void setViewCounter(int aViewCounter) {
		this._viewCounter = aViewCounter;
	}
	
	public void setAvailable(boolean aState){
		this._isAvailable = aState;
	}
	
	public void setCanBeRepeated(boolean aCanBeRepeated){
		this._canBeRepeated = aCanBeRepeated;
	}
	
	public boolean canBeRepeated(){
		return _canBeRepeated;
	}
	
	public boolean isAvailableToShow(){
		boolean canBeDisplayed = false;
		// An ad whose package is already installed is never shown, whatever its counters say.
		if(!CrossPromotionUtils.adPackageAlreadyInstalled(this._package)){
			if(this._canBeRepeated){
				// Repeatable ads ignore _isAvailable and are limited only by the counter, when it
				// is enabled; with a limit of 4, counts 0 to 3 show and 4 does not.
				if(!this._useMaxViewCounter || this._viewCounter < this._maxViewCounter){
					canBeDisplayed = true;
				}
			}else{
				// A non-repeatable ad shows until its first counted view clears this flag.
				if(this._isAvailable){
					canBeDisplayed = true;
				}
			}
		}
		return canBeDisplayed;
	}
	
	public void incrementAdViewCounter(){
		this._viewCounter +=  1;
	
		if(this._canBeRepeated){
			// With a limit of 4 the flag is cleared only at the fifth view; isAvailableToShow does
			// not read it for repeatable ads.
			if (this._viewCounter > this._maxViewCounter)
				this._isAvailable = false;
		}else{
			if (this._isAvailable)
				this._isAvailable = false;
		}
	}
	
	public void resetAdViewCounter(){
		// Only the count is reset; a non-repeatable ad stays unavailable until setAvailable(true)
		// is called.
		this._viewCounter = 0;
	}
	
	@Override 
	public void setImageReachable(boolean aReachable){
		this._imgReachable = aReachable;
	}
	
	@Override
	public boolean isImageReachable(){
		return this._imgReachable;
	}

	@Override
	public String getMainImagePath() {
		return this._mainImagePath;
	}

	@Override
	public void setMainImagePath(String aPath) {
		this._mainImagePath=aPath;
		
	}

	@Override
	public String getMainImageFileName() {
		return null;
	}

	@Override
	public void setMainImageFileName(String aFileName) {
		
	}

	@Override
	public String getPackage() {
		// isAvailableToShow uses this value for the installed-package check.
		return this._package;
	}

	@Override
	public void setPackage(String aPackage) {
		
	}
}
