package com.miteTo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galvenor.BxAds;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DailyReward{
	
	private static boolean _initialized = false;

	private static boolean _giftAvailable = false;
	
	private static Activity _mainActivity = null;
	private static ArrayList<Gift> _dailyRewardList = null;
	private static int _dailyCounter = 0;


	//*** Testing
	private static int _hourToSend = 0;
	private static int _testMode = 0;
	
	private static int _timeTestMode = 1;
	private static int _finalDay = 0;

	private static final String TAG = "BX - DailyReward";
	private static final boolean LOGMODE = false;
	
	public static class Gift{
		private String _id;
		private int _value;
		private String _title;
		private String _description;

		public Gift(){}

		public String 	getId () 			{ return _id; }
		public int 		getValue() 			{ return _value; }
		public String 	getTitle () 		{ return _title; }
		public String 	getDescription() 	{ return _description; }

		public void setId(String id) 			{ _id = id; }
		public void setValue (int value) 		{ _value = value; }
		public void setTitle (String title) 	{ _title = title; }
		public void setDescription (String description) { _description = description; }
	}

	public static void Initialize(Activity mainActivity, boolean useNotifications){
		try{
			//**************** TESTING MODE DAILY REWARD ************/
			if (mainActivity!= null) { //***** THIS ONLY MUST BE CALLED ONE TIME!
				// Guards a one-time setup, so later calls keep the first activity and the first
				// stored settings.
				if (!_initialized){
					_testMode = Integer.parseInt(BxAds.getBXvalues("dailyRewardTest", Integer.toString(_testMode)));
					// The default is written in binary; the default of 1 gives "1", which parses
					// back to 1.
					_timeTestMode = Integer.parseInt(BxAds.getBXvalues("timeRewardTest", Integer.toBinaryString(_timeTestMode)));

					_mainActivity = mainActivity;
					_initialized = true;
					_hourToSend = PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("DR_timeOfGifting", _hourToSend);
					_dailyRewardList = null;

					// USED FOR THE CUSTOM TIME FOR EACH PLAY REQUEST
					long oldTime = PreferenceManager.getDefaultSharedPreferences(_mainActivity).getLong("DR_lastdispatched", 0);

					// Load the Gift ArrayList
					loadXML(null); // So, it can use the "activity context". Access to the xml file

					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
					editor.putBoolean("DR_notificate", useNotifications); // A notification when a new gift is available.
					editor.putInt("DR_testmode", _testMode);
					editor.putInt("DR_timetestmode", _timeTestMode);

					// A stored time of zero means nothing was dispatched yet, so this is the first
					// run: the counter is reset and the first gift is marked available but not
					// delivered.
					if (oldTime == 0)
					{
						//Initializing. This happen only if you install it for the first time.
						editor.putLong("DR_lastdispatched", Calendar.getInstance().getTimeInMillis());
						editor.putInt("DR_dailyCounter", 0);
						editor.putInt("DR_actualgift", 0);
						editor.putBoolean("DR_giftavailable", true);
						editor.putBoolean("DR_giftdelivered", false);
					}	
					// All settings are written together, so the preferences hold either every key
					// or none of them.
					editor.commit();
					BxAds.InitDailyRewardService();
				}
			}
		}catch (Exception e){
			Log.i(TAG, "Initialize() method raised an exception: " + e.toString()); 
		}
	}

	/**
	 * Loads the gift list from the "dailygift-<language>.xml" asset, using "en" when the
	 * stored language is not supported. Without a context the main activity is used.
	 * @param context
	 */
	public static void loadXML(Context context){

		try {		
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser myparser = factory.newPullParser();
			SharedPreferences.Editor editor = null;
			String[] stringLanguage = null;
			InputStream stream = null;
			String stringToSearch = "";

			// Start to get which xml file must be loaded 
			if (context != null) //*** with it context
			{
				stringLanguage =  PreferenceManager.getDefaultSharedPreferences(context).getString("language", "en").split("_");

				// Only the part before "_" is compared, so "pt_BR" picks "dailygift-pt.xml"; any
				// other language falls back to "en".
				if (stringLanguage[0].toLowerCase().compareToIgnoreCase("en")!=0 && // If the language is not supported we do it in "en" as default.
					stringLanguage[0].toLowerCase().compareToIgnoreCase("es")!=0 && 
					stringLanguage[0].toLowerCase().compareToIgnoreCase("pt")!=0 && 
					stringLanguage[0].toLowerCase().compareToIgnoreCase("ru")!=0 && 
					stringLanguage[0].toLowerCase().compareToIgnoreCase("de")!=0 && 
					stringLanguage[0].toLowerCase().compareToIgnoreCase("fr")!=0 && 
					stringLanguage[0].toLowerCase().compareToIgnoreCase("it")!=0)
					stringLanguage[0] = "en";
			
				stringToSearch = "dailygift" + "-" + stringLanguage[0].toLowerCase() + ".xml"; 
				editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				stream  = context.getApplicationContext().getAssets().open(stringToSearch);
			}
			else //**** with out context
			{
				stringLanguage =  PreferenceManager.getDefaultSharedPreferences(_mainActivity).getString("language", "en").split("_");
				
				if (stringLanguage[0].toLowerCase().compareToIgnoreCase("en")!=0 && // If the language is not supported we do it in "en" as default.
					stringLanguage[0].toLowerCase().compareToIgnoreCase("es")!=0 && 
					stringLanguage[0].toLowerCase().compareToIgnoreCase("pt")!=0 && 
					stringLanguage[0].toLowerCase().compareToIgnoreCase("ru")!=0 && 
					stringLanguage[0].toLowerCase().compareToIgnoreCase("de")!=0 && 
					stringLanguage[0].toLowerCase().compareToIgnoreCase("fr")!=0 && 
					stringLanguage[0].toLowerCase().compareToIgnoreCase("it")!=0)
					stringLanguage[0] = "en";

				stringToSearch = "dailygift" + "-" + stringLanguage[0].toLowerCase() + ".xml"; 
				editor = PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
				stream  = _mainActivity.getApplicationContext().getAssets().open(stringToSearch);
			}
			// End to get which xml file must be loaded

			myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

			myparser.setInput(stream, null);

			parseXML(myparser);
			stream.close();

			// _finalDay is the last valid index: five gifts give 4, an empty file gives -1.
			if (_dailyRewardList != null){
				_finalDay = _dailyRewardList.size() - 1;
				editor.putInt("DR_finalday", _finalDay);
				editor.commit();
			}
		} catch (XmlPullParserException e) {
			Log.i(TAG, e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.i(TAG, e.toString());
			e.printStackTrace();
		}
	}

	// Builds _dailyRewardList from the <gift> elements of the document.
	private static void parseXML(XmlPullParser myParser) throws XmlPullParserException, IOException
	{
		int event;
		String text=null;
		Gift gift = null;

		event = myParser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT)
		{
			String name=myParser.getName();
			switch (event){
			case XmlPullParser.START_DOCUMENT:
				 // The list is rebuilt only on START_DOCUMENT, so each parse replaces it instead
				 // of adding to the old gifts.
				 _dailyRewardList = new ArrayList<Gift>();
				 break;

			case XmlPullParser.START_TAG:
				if(name.equalsIgnoreCase("gift")){
					gift = new Gift();
				} else if (gift != null){
					if(name.equalsIgnoreCase("id")){
						text = myParser.nextText();
						gift.setId(text);
					} else if(name.equalsIgnoreCase("value")){
						text = myParser.nextText();
						// A non-numeric <value> throws NumberFormatException, which is not one of
						// the exceptions loadXML catches.
						gift.setValue(Integer.parseInt(text));
					} else if(name.equalsIgnoreCase("title")){
						text = myParser.nextText();
						gift.setTitle(text);
					} else if(name.equalsIgnoreCase("description")){
						text = myParser.nextText();
						gift.setDescription(text);
					}
				}
				break;

			case XmlPullParser.END_TAG:
				// The same Gift object stays in "gift" after it is added, until the next <gift>
				// tag replaces it.
				if(name.equalsIgnoreCase("gift") && gift != null){
					_dailyRewardList.add(gift);
				} 
				break;
			}
			event = myParser.next();
		}
	}

	private static void printGifts(ArrayList<Gift> list){
		String out = "";
		Iterator<Gift> it = DailyReward._dailyRewardList.iterator();
		try{
			while (it.hasNext()) {
				Gift gift = it.next();
				out += "\nProduct :" + gift._id + "\n";
				out += "Quantity :" + Integer.toString(gift._value);
			}
		}catch (Exception e){
			Log.i(TAG, "printProducts() method raised an exception: " + e.toString()); 
		}
		Log.i(TAG, out);
	}

	// It should be after gift disptach
	private static void updateDailyCounter()
	{
		// The counter goes round in a loop: with _finalDay at 4 it runs 0,1,2,3,4 and then back to
		// 0.
		if (_dailyCounter == _finalDay) {
			_dailyCounter = 0;
		} else {
			_dailyCounter++;
		}
		
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
		editor.putInt("DR_dailyCounter", _dailyCounter);
		editor.commit();
	}
	
	public static void setGiftDelivered(boolean state){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
		editor.putBoolean("DR_giftdelivered", state);
		editor.commit();
	}

	/**
	 * Returns if the current gift is avaiable or not. And updates the datas.
	 */
	public static boolean isRewardGiftAvailable(){
		// Reading the gift is a one-shot step: once it is seen as available, it is marked
		// delivered and cleared in the preferences before returning true; the flag in memory
		// stays set until getGiftValueById hands out the value.
		_giftAvailable = PreferenceManager.getDefaultSharedPreferences(_mainActivity).getBoolean("DR_giftavailable", false);
		if (_giftAvailable) {
			// The counter is reloaded from the preferences only when a gift is available;
			// otherwise the value in memory stays.
			_dailyCounter = PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("DR_dailyCounter", _dailyCounter);
			setGiftDelivered(true);
			setRewardState(false);
			return true;
		}
		else return false;
	}

	public static void checkRewardGiftState(){
		
	}

	private static void setRewardState(boolean state){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
		editor.putBoolean("DR_giftavailable", state);
		editor.commit();
	}
	
	public static void setRewardGiftHour(int hour){
		try{
		Calendar c = Calendar.getInstance();

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
		editor.putInt("DR_timeOfGifting", hour);
		editor.commit();
		// The hour is only stored in the preferences; the local Calendar is thrown away.
		c.set(Calendar.HOUR_OF_DAY, hour);
		} 
		catch (Exception e){
			Log.i(TAG, "setRewardGiftHour() raised an exception: " + e.getMessage() ); 
		}
	}

	/**
	 * If the gift is available
	 * @param  id the gift id
	 * @return    if return -1 it means is not available
	 */
	public static int getGiftValueById(String id){
		// Relies on _giftAvailable in memory, which isRewardGiftAvailable leaves set when it
		// returns true; the first matching call clears it.
		if (_giftAvailable){
			for (Gift gift : _dailyRewardList) {
				// A gift with no <id> has a null id, and this call would throw on it.
				if (gift.getId().equalsIgnoreCase(id)) {
					_giftAvailable = false;
					setRewardState(_giftAvailable);					
					return gift.getValue();
				}
			}			
		}
		return -1;
	}
	
	public static int getGiftTodayValue() {
		// The counter is never set to -1 in this class, so this test always passes, and an index
		// past the list throws.
		if (_dailyCounter != -1) {
			return _dailyRewardList.get(_dailyCounter).getValue();
		} else
			return -1;
	}

	public static String getGiftTodayId() {
		if (_dailyCounter != -1) {
			return _dailyRewardList.get(_dailyCounter).getId();
		} else
			return "";
	}

	public static String getGiftTodayTitle() {
		if (_dailyCounter != -1) {
			return _dailyRewardList.get(_dailyCounter).getTitle();
		} else
			return "";
	}

	public static String getGiftTodayDescription() {
		if (_dailyCounter != -1) {
			return _dailyRewardList.get(_dailyCounter).getDescription();
		} else
			return "";
	}
	
	public static String getGiftTodayTitleById(int day) {
		// Unlike the getGiftToday* methods, this range check keeps a bad index from throwing, but
		// the list must already be loaded.
		if (day >= 0 && day < _dailyRewardList.size()) {
			return _dailyRewardList.get(day).getTitle();
		} else
			return "";
	}

	/**
	 * Returns the description of the given day, or "" if the day does not exist.
	 * @param day
	 */
	public static String getGiftTodayDescriptionById(int day) {
		if (day >= 0 && day < _dailyRewardList.size()) {
			return _dailyRewardList.get(day).getDescription();
		} else
			return "";
	}

}
