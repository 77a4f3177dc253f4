package com.mirolix.language;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.mirolix.utils.CrossPromotionUtils;

import java.util.Locale;

/**
 * MiroLix
 * 
 * Class to handle the device language
 *
 */
public class CrossPromotionLanguage {
    /**
     * Boolean with the mode for generate log
     */
    private static final boolean LOGMODE = false;
    /**
     * TAG name used to differentiate this module logs
     */
    private static final String TAG = "BXLanguage";
    /**
     * This static state is shared by the whole process. Initialize must run first, because every
     * method except getDeviceLanguage and getTextByLang dereferences _mainActivity or the cached
     * resources.
     */
    private static Activity _mainActivity = null;
    private static String _applicationLanguage = null;
    private static Resources _resources = null;
    private static Locale _locale = null;
    private static Configuration _configuration = null;
    private static DisplayMetrics _displayMetrics = null;



    /**
     * Function which init and prepares the class
     *
     * @param aActivity  Object used to do all the object actions
     */
    public static void Initialize (Activity aActivity) {
        _mainActivity = aActivity;
        // A saved "language" preference wins. With none, the current value is kept. On the first
        // call that value is null, which makes setDefaultLanguage use the default locale.
        _applicationLanguage = PreferenceManager.getDefaultSharedPreferences(_mainActivity).getString("language", _applicationLanguage);
        setDefaultLanguage(_applicationLanguage);
    }

    /**
     * Function which returns the language which the app has setted
     * <p>
     * Method to get of the language, it is usable but must to set the language
     * before.
     */
    public static String getDefaultLanguage() {
        // getLanguage gives only the language code, such as "es", so splitting it on "_" leaves it
        // whole.
        String locale = _mainActivity.getResources().getConfiguration().locale.getLanguage();
        String[] language_type;

        if (_applicationLanguage != null && !_applicationLanguage.isEmpty()) {
            language_type = _applicationLanguage.split("_");
        } else {
            language_type = locale.split("_");
        }

        // The locale is reapplied, and the preference rewritten, only when the chosen language
        // differs from the active one. For example, a saved "fr" on resources showing "en"
        // triggers it.
        if (language_type[0].compareToIgnoreCase(locale) != 0) {
            setDefaultLanguage(language_type[0].toLowerCase());
        }

        return language_type[0].toLowerCase();
    }

    /**
     * Function which returns the device language
     *
     * @return  Current language for the device
     */
    public static String getDeviceLanguage(Activity aCurrentActivity) {
        String locale;
        String language;

        if (aCurrentActivity == null) {
            return "en";
        }
        locale = aCurrentActivity.getResources().getConfiguration().locale.getLanguage();
        language = locale.split("_")[0];
        return language.toLowerCase();
    }

    /**
     * Function to return a localized text based on the current system
     * language
     * <p>
     * The UI element with this name must exists in the strings under the
     * values folder
     *
     * @param aIdentifier     Identifier of the desired string
     * @param aDefaultValue   Default text to be used in case of not exists the
     *                        identifier on the current language
     * @return  The localized text with the desired identifier
     */
    public static String getTextByLang(Activity aCurrentActivity, String aIdentifier, String aDefaultValue) {
        try {
            Resources mainResources = aCurrentActivity.getResources();
            String packageName = aCurrentActivity.getPackageName();
            // getIdentifier returns 0 for an unknown name, and getString(0) throws. That, a null
            // activity, or an empty string all fall back to aDefaultValue.
            String valueResult = mainResources.getString(mainResources.getIdentifier(aIdentifier, CrossPromotionUtils.RESOURCE_TYPE_STRING, packageName));

            if (valueResult.length() != 0) {
                return valueResult;
            }
        } catch (Exception e) {
        }

        return aDefaultValue;
    }

    /**
     * Function used to setup the default language to be used instead of the
     * system one. It's useful when the system language is not under supported
     * one in the UI.
     */

    public static void setDefaultLanguage(String aLanguage) {
        // This updates the application context's resources. It also caches them, the metrics and
        // the configuration for getSettedResources.
        Resources res = _resources = _mainActivity.getApplicationContext().getResources();
        DisplayMetrics dm = _displayMetrics = res.getDisplayMetrics();
        Configuration conf = _configuration = res.getConfiguration();
        String[] language_type;
        Locale newLocale;

        if (aLanguage != null && !aLanguage.isEmpty()) {
            // Only the language part is kept: "es_ES" becomes "es". With no argument, a default of
            // "pt_BR" becomes "pt".
            language_type = aLanguage.split("_");
        newLocale = new Locale(language_type[0]);
        } else {
            language_type = Locale.getDefault().toString().split("_");
            newLocale = new Locale(language_type[0]);
        }
        conf.locale = newLocale;
        res.updateConfiguration(conf, dm);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
        editor.putString("language", language_type[0]);
        // commit writes the preference synchronously, so Initialize in a later run reads the same
        // code.
        editor.commit();

        _applicationLanguage = language_type[0];
    }

    /**
     * Function which applies the device language to the application resources
     * and stores it in the module language
     *
     */
    public static void setDeviceLanguage(Activity aActivity) {
        if (aActivity != null) {
            Resources res = aActivity.getApplicationContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            String[] language_type = Locale.getDefault().toString().split("_");
            Locale newLocale = new Locale(language_type[0]);
            conf.locale = newLocale;
            res.updateConfiguration(conf, dm);
            // The new locale has no country, so this stores just the language, for example "de".
            CrossPromotionUtils._crossPromotionLang = conf.locale.toString();
        }
    }

    /**
     * Function which returns the resources updated with the application language
     */
    public static Resources getSettedResources() {
        if (_applicationLanguage != null && _applicationLanguage != "") {
            _locale = new Locale(_applicationLanguage);
            _configuration.locale = _locale;
        }

        // This needs setDefaultLanguage to have run, since only that method sets _resources,
        // _configuration and _displayMetrics.
        _resources.updateConfiguration(_configuration, _displayMetrics);

        return _resources;
    }
}
