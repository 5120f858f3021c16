package com.talviria.reader.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.talviria.reader.App;
import com.talviria.reader.helper.Log;

/**
 * Convenience methods for reading and writing the app's shared preferences.
 */
public class Prefs
{
    /**
     * Log tag for warnings from this class.
     */
    private static final String TAG = "Prefs";
    
    /**
     * All values share this one private preferences file.
     */
    private static final String PREFS_FILE_NAME = "rentedex_prefs";
    
    public enum ListDisplayMode {COVER, LIST};
    
    public static final String KEY_LIB_VIEW = "lib_view";
    
    public static final String KEY_LIB_SORT = "lib_sort";
    /**
     * Int values stored under KEY_LIB_SORT.
     */
    public static final int SORT_OPTION_0 = 0;
    public static final int SORT_OPTION_1 = 1;
    public static final int SORT_OPTION_2 = 2;
    public static final int SORT_OPTION_3 = 3;
    
    public static final String KEY_BOOK_DETAIL_TAB = "book_detail_tab";
    
    public static final String KEY_BOOK_DETAIL_ORIGIN = "book_detail_origin";
    /**
     * Int values stored under KEY_BOOK_DETAIL_ORIGIN.
     */
    public static final int DETAIL_ORIGIN_0 = 0;
    public static final int DETAIL_ORIGIN_1 = 1;
    
    public static final String KEY_LAST_OPEN_ACTIVITY = "application_last_open_activity";
    
    /** boolean.  Flag to indicate that we already asked the user to authenticate.  */
    public static final String KEY_HAS_ASKED_AUTHENTICATE = "application_has_asked_to_authenticate";

    /** boolean.  Flag to indicate that we already asked the user to activate the cloud.  */
    public static final String KEY_HAS_ASKED_ACTIVATE_CLOUD = "applicaton_has_asked_to_activate_cloud";
    
    /** String.  custom cloud base url. */
	public static final String KEY_CLOUD_CUSTOM_BASE_URL = "bfr.cloud_custom_base_url";    
	
	/** int.  index of the chosen cloud base url. */
	public static final String KEY_CLOUD_CUSTOM_BASE_URL_INDEX = "bfr.cloud_custom_base_url_index";    

    /**
     * Cached on first use by getPrefs and reused afterwards.
     */
    private static SharedPreferences sharedPrefs;

    /**
     * Method provides the same functionality as containsKey.
     */
    public static final boolean contains2(String key)
    {
        return getPrefs().contains(key);
    }
    
    /**
     * Method to retrieve a String value from a specified key.
     * 
     * @param key
     * @return String at key, or null if another type is stored there
     */
    public static final String getString2(String key)
    {
        // A missing key gives an empty string, while a value of another type gives null, so
        // callers must handle both.
        String value = "";
        try {
            value = getPrefs().getString(key, "");
        }
        catch(ClassCastException e) {
                Log.warn(TAG, "[getString] wrong value type found at pref '" +key +"', returning null intead.");
                value = null;
        }
        return value;
	}

    
    /**
     * Missing keys read as 0 for numbers and false for booleans, so a stored zero cannot be told
     * apart from no value without contains2.
     */
    public static final float getFloat2(String key)
    {
        return getPrefs().getFloat(key, 0.0f);
    }
    
    
    public static final int getInt2(String key)
    {
        return getPrefs().getInt(key, 0);
    }
    
    public static final long getLong2(String key)
    {
        return getPrefs().getLong(key, 0L);
    }
    
    /**
     * Method to retrieve a boolean value from a specified key.
     * 
     * @param key
     * @return Boolean value held at key or false.
     */
    public static final boolean getBoolean2(String key)
    {
        return getPrefs().getBoolean(key, false);
    }
    
    /**
     * Method to set a String value at a specified key.
     * 
     * @param key
     * @param value
     */
    public static final void setString(String key, String value)
    {
        // commit writes to disk synchronously, so every setter blocks the calling thread until the
        // write ends.
        SharedPreferences.Editor prefWriter = getPrefs().edit();
        prefWriter.putString(key, value);
        prefWriter.commit();
    }
    
    
    public static final void setInt(String key, int value)
    {
        SharedPreferences.Editor prefWriter = getPrefs().edit();
        prefWriter.putInt(key, value);
        prefWriter.commit();
    }
    
    
    public static final void setLong(String key, long value)
    {
        SharedPreferences.Editor prefWriter = getPrefs().edit();
        prefWriter.putLong(key, value);
        prefWriter.commit();
    }
    
    /**
     * Method to set a boolean value at a specified key.
     * 
     * @param key
     * @param value
     */
    public static final void setBoolean(String key, boolean value)
    {
        SharedPreferences.Editor prefWriter = getPrefs().edit();
        prefWriter.putBoolean(key, value);
        prefWriter.commit();
    }
    
   
    public static final void setFloat(String key, float value)
    {
        SharedPreferences.Editor prefWriter = getPrefs().edit();
        prefWriter.putFloat(key, value);
        prefWriter.commit();
    }
    
  
    /**
     * Method can return an empty Shared Preferences object if no file by the indicated name exists. The Editor will create a new
     * file if necessary.
     * 
     * @return SharedPreferences
     */
    private static final SharedPreferences getPrefs()
    {
        // The app-wide context is used rather than a caller's context, so no activity is held by
        // the cache.
        if(sharedPrefs == null) {
            sharedPrefs = App.getInstance().getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        }
        return sharedPrefs;
    }
}
