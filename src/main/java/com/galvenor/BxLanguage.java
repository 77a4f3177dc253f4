/*
 * Keeps the app's chosen language in static fields and in the "language" preference, and applies
 * it as the locale of the application Resources. Initialize stores the activity and calls
 * setDefaultLanguage. That method caches the resources, configuration and display metrics that
 * getSettedResources later reuses, so Initialize must run before the other methods.
 */
package com.galvenor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.Locale;

public class BxLanguage 
{
	private static Resources _resources;
	private static Configuration _configuration;
	private static DisplayMetrics _displayMetrics;
	private static Locale _locale;
	private static Activity _mainActivity;
	private static String _applicationLanguage = null;

	private static final String TAG = "BXLanguage";
	private static final boolean LOGMODE = false;
		
	public static void Initialize(final Activity mainActivity)
	{
		_mainActivity = mainActivity;
		// The current in-memory value is the fallback, so on a first launch it stays null and
		// setDefaultLanguage uses the device default locale.
		_applicationLanguage = PreferenceManager.getDefaultSharedPreferences(_mainActivity).getString("language", _applicationLanguage);
	    
	    setDefaultLanguage(_applicationLanguage);
	}
	
	public static String getDefaultLanguage()
	{
		// Locale.getLanguage holds no underscore, so when no app language is set the split below
		// returns the whole device language code.
		String language = _mainActivity.getResources().getConfiguration().locale.getLanguage();
		
		String[] languages;
		
		if(_applicationLanguage == null || _applicationLanguage == "")
		{
			languages = language.split("_");
		}
		else
		{
			languages = _applicationLanguage.split("_");
		}

		// Only the part before the first underscore is kept, lower-cased; for example, a stored
		// "pt_BR" yields "pt".
		return languages[0].toLowerCase();
	}
	
	/**
	 * Uses the resources, configuration and display metrics that setDefaultLanguage kept, so
	 * Initialize must run first.
	 */
	public static Resources getSettedResources() 
	{
		if(_applicationLanguage != null && _applicationLanguage != "")
		{
			// The stored value can be a full locale string such as "en_US" (see the end of
			// setDefaultLanguage), and it is passed to Locale as the language unchanged.
			_locale = new Locale(_applicationLanguage);
			_configuration.locale = _locale;
		}
	    
	    _resources.updateConfiguration(_configuration, _displayMetrics);
	    return _resources;
	}
	
	public static void setDefaultLanguage(String language)
	{
		Resources res = _resources = _mainActivity.getApplicationContext().getResources();
	    _displayMetrics = res.getDisplayMetrics();
	    Configuration conf = _configuration = res.getConfiguration();
	    
	    if(language == null || language == "")
	    {
	    	conf.locale = Locale.getDefault();
	    }
	    else
	    {
	    	conf.locale = new Locale(language.toLowerCase());
	    }
	    
	    res.updateConfiguration(conf, null); 
	    
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_mainActivity);
	    SharedPreferences.Editor editor = prefs.edit();
	    // The preference keeps only the language part, for example "en" from "en_US", while the
	    // static field below keeps the full string.
	    editor.putString("language", conf.locale.toString().split("_")[0]);
	    editor.commit(); 
	    
	    // getSettedResources and getDefaultLanguage read this field rather than the preference
	    // until the next Initialize.
	    _applicationLanguage = conf.locale.toString();
	}
}
