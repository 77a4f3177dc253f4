package com.mirolix.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * MiroLix
 * 
 * Utils class with functions and constants shared among the module
 *
 */
public class CrossPromotionUtils {

    /**
     * Boolean with the mode for generate log
     */
    public static final boolean LOGMODE = false;
    /**
     * Boolean with the mode for generate log for JSON messages
     */
    public static final boolean JSON_LOGMODE = false;
    /**
     * TAG name used to differentiate this module logs
     */
    public static final String TAG = "CrossPromotion";
    /**
     * TAG name used to differentiate InApp JSON logs
     */
    public static final String JSON_TAG = "CrossPromotion - JSON";
    /**
     * Constant defined to identify an empty string.
     */
    public static final String STRING_EMPTY = "";
    /**
     * Constant to identify the KEY used to pass the available interstitials to the new interstitial activity
     */
    public static final String KEY_CURRENT_INTERSTITIAL = "CURRENT_INTERSTITIAL";
    /**
     * Constant to identify the KEY used to pass the current device orientation to the new interstitial activity
     */
    public static final String KEY_CURRENT_ORIENTATION = "CURRENT_ORIENTATION";
    /**
     * Constant to identify the KEY used to pass the referrer provider to the new interstitial activity
     */
    public static final String KEY_CROSSPROMOTION_REFERRER = "CROSSPROMOTION_REFERRER";
    /**
     * Constant to identify the KEY used to pass the type of interstitial (video, bubble or  interstitial) to the new interstitial activity
     */
    public static final String KEY_CROSSPROMOTION_TYPE = "ACTIVITY_CROSSPROMOTION_TYPE";
    /**
     * Constant defined to identify the type of xml element type "string"
     */
    public static final String RESOURCE_TYPE_STRING = "string";
    /**
     * Constant defined to identify the type of xml element type "id"
     */
    public static final String RESOURCE_TYPE_ID = "id";
    /**
     * Constant defined to identify the type of xml element type "layout"
     */
    public static final String RESOURCE_TYPE_LAYOUT = "layout";

    /**
     * Constant to identify interstitial window type
     */
    public static final String CROSSPROMOTION_TYPE_INTERSTITIAL = "interstitial";
    /**
     * Constant to identify bubble window type
     */
    public static final String CROSSPROMOTION_TYPE_BUBBLE = "bubble";
    /**
     * Constant to identify video window type
     */
    public static final String CROSSPROMOTION_TYPE_VIDEO = "video";
    /**
     * Default language for the module if the current device language is not supported
     */
    public static final String CROSSPROMOTION_DEFAULT_LANG = "en";
    /**
     * HOST to access the interstitials JSON files; the system property "crosspromotion.host" sets another
     */
    public static final String CROSSPROMOTION_HOST = System.getProperty("crosspromotion.host", "http://203.0.113.10");
    /**
     * PATH to access the interstitials JSON files
     */
    public static final String CROSSPROMOTION_PATH = "/CrossPromotion/Intestitial/";
    /**
     * Filename in the server with the active intersitials
     */
    public static final String CROSSPROMOTION_JSON_FILENAME = "interstitialsData.json";
    /**
     * Interstitial window id for the button cta
     */
    public static final String INTERSTITIAL_BUTTON_CALLTOACTION_ID = "btnCallToAction";
    /**
     * Interstitial window id for the image background with click area
     */
    public static final String INTERSTITIAL_BACKGROUND_LANDSCAPE_IMAGE_ID = "imgInterstitial";
    /**
     * Interstitial window id for the image background  with click area
     */
    public static final String INTERSTITIAL_BACKGROUND_PORTRAIT_IMAGE_ID = "imgInterstitial";
    /**
     * Interstitial window id for the text main title
     */
    public static final String INTERSTITIAL_TEXTVIEW_MAIN_TITLE_ID = "txAdTitle";
    /**
     * Interstitial window id for the text main description title
     */
    public static final String INTERSTITIAL_TEXTVIEW_DESCRIPTION_ID = "txAdDescription";
    /**
     * Interstitial window id for the image close button
     */
    public static final String INTERSTITIAL_IMAGEBUTTON_CLOSE_ID = "btnClose";
    /**
     * Interstitial window id for the hidden component ( to manage the back button )
     */
    public static final String INTERSTITIAL_HIDDEN_COMPONENT_ID = "hideButton";
    /**
     * Interstitial window id for the layout in landscape mode
     */
    public static final String INTERSTITIAL_LAYOUT_LANDSCAPE = "mainlandscape";
    /**
     * Interstitial window id for the layout in portrait mode
     */
    public static final String INTERSTITIAL_LAYOUT_PORTRAIT = "mainportrait";
    /**
     * The configuration at the phone (the language at the phone)
     */
    public static String _crossPromotionLang = "";
    /**
     * adPackageAlreadyInstalled dereferences this, so it has to be set before that method is
     * called.
     */
    public static Activity _mainActivity = null;
    /**
     * This is empty, not null, until setCacheDirPath is called.
     */
    private static String _cacheDirPath = "";

    /**
     * Function to get the cache dir for the application
     *
     * @return cache dir path
     */
    public static String getCacheDirPath() {
        return _cacheDirPath;
    }

    /**
     * Function to set the cache dir for the application
     *
     * @param aCacheDir cache dir path
     */
    public static void setCacheDirPath(String aCacheDir) {
        _cacheDirPath = aCacheDir;
    }


    /**
     * Function to get the filename from file path
     *
     * @param aFilePath File path
     * @return Filename with extension if it has, without the path
     */
    public static String getFileName(String aFilePath) {
        String fileName = STRING_EMPTY;

        if (aFilePath != null && !aFilePath.isEmpty()) {
            // split drops trailing empty parts. "a/b/img.png" gives "img.png", "a/b/" gives "b",
            // and "/" gives an empty array, hence the check below.
            String[] filePathParts = aFilePath.split("/");
            int lastPosition = filePathParts.length - 1;

            if (lastPosition >= 0) {
                if (filePathParts[lastPosition] != null && !filePathParts[lastPosition].isEmpty()) {
                    fileName = filePathParts[lastPosition];
                }
            }
        }

        return fileName;
    }

    /**
     * Function to get the file extension from name
     *
     * @param aFileName Name of the file
     * @return file extension without the dot ( sample : jpg, png, ...)
     */
    public static String getFileExtension(String aFileName) {
        int i;
        String fileExtension = STRING_EMPTY;

        if (aFileName != null && !aFileName.isEmpty()) {
            i = aFileName.lastIndexOf('.');

            // i > 0 skips a leading dot. "photo.jpg" gives "jpg" and "a.tar.gz" gives "gz", while
            // ".hidden" and "name." give an empty string.
            if (i > 0) {
                fileExtension = aFileName.substring(i + 1);
            }
        }

        return fileExtension;
    }

    /**
     * Function to write in the log the error string
     * <p>
     * Logging is currently disabled, the message is discarded
     *
     * @param aMessage String with the error message
     */
    public static void writeLogMessage(String aMessage) {
    }

    /**
     * Function to write in the log the error
     * <p>
     * Logging is currently disabled, the message is discarded
     *
     * @param aMessage Id of the error message to search
     */
    public static void writeLogMessage(int aMessage) {
    }

    /**
     * Function to write in the JSON log the error string
     * <p>
     * JSON logging is currently disabled, the message is discarded
     *
     * @param aMessage String with the error message
     */
    public static void writeJSONLogMessage(String aMessage) {
    }

    /**
     * Function to set the default features for the current screen
     *
     * @param aCurrentActivity Activity to be set with the default features
     */
    public static void setScreenFeatures(Activity aCurrentActivity) {
        if (aCurrentActivity != null) {
            //Remove title bar and notification bar
            aCurrentActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // View.SYSTEM_UI_FLAG_FULLSCREEN exists only from Jelly Bean (API 16), so older
            // versions use the window flag instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                aCurrentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            else {
                View decorView = aCurrentActivity.getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }

    /**
     * Function to reset the default features for the current screen
     *
     * @param aCurrentActivity Activity to be reseted to the default features
     */
    public static void resetScreenFeatures(Activity aCurrentActivity) {
        if (aCurrentActivity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                View decorView = aCurrentActivity.getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }

    /**
     * Method to check if a remote file exists or not
     *
     * @param URLName URL of the file in remote mode (HTTP or HTTPS)
     * @return boolean true if the file exists or false
     */
    public static boolean exists(String URLName) {
        boolean fileExists = false;

        try {
            // openConnection does not contact the server; the request is sent by getResponseCode
            // below.
            HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
            // Redirects are not followed, so a 3xx reply counts as a missing file.
            con.setInstanceFollowRedirects(false);
            // HEAD asks for the headers only, so no file body is downloaded.
            con.setRequestMethod("HEAD");
            // Only an exact 200 counts as existing; any other status, such as 204 or 404, gives
            // false.
            if (con.getResponseCode() == (HttpURLConnection.HTTP_OK)) {
                fileExists = true;
            }
            con.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileExists;
    }

    /**
     * This returns true when the package manager knows aPackage; getPackageInfo throws
     * NameNotFoundException otherwise. GET_ACTIVITIES only affects the info returned, which is not
     * used.
     */
    public static boolean adPackageAlreadyInstalled(String aPackage){
      boolean installed = false;
      PackageManager packageManager = _mainActivity.getPackageManager();

       try {
           packageManager.getPackageInfo(aPackage, PackageManager.GET_ACTIVITIES);
           installed = true;
       } catch (PackageManager.NameNotFoundException e) {
           installed = false;
       }

       return installed;
    }
}
