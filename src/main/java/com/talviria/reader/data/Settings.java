/*
 * Reads and writes four string values in the app's private SharedPreferences file: activation
 * authority, activation account name, region and the completed update version. Each instance opens
 * the file when it is built. When a value is unset, the two activation getters return an empty
 * string, region returns "United States" and the update version returns null. Every setter writes
 * with commit(). Only the two activation setters catch and print exceptions.
 */
package com.talviria.reader.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.talviria.reader.App;

public class Settings {
    private final static String PREFS_NAME = "rentedex_settings_prefs";

    private final static String REGION_KEY = "region";
    private final static String ACTIVATION_AUTHORITY_KEY = "activation_authority";
    private final static String ACTIVATION_ACCOUNT_NAME_KEY = "activation_account_name";
    private final static String COMPLETED_UPDATE_VERSION_KEY = "KEY_COMPLETED_UPDATE_VERSION";

    private static final String DEFAULT_REGION = "United States";

    private static String TAG = "Settings";

    /**
     * Field initializer runs at construction, so App.getInstance() must already return a usable
     * context before any Settings is created.
     */
    private SharedPreferences prefs = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    /**
     * Get the activation authority.
     */
    public String getActivationAuthority() {
        return prefs.getString(ACTIVATION_AUTHORITY_KEY, "");
    }

    /**
     * Set the activation authority.
     */
    public void setActivationAuthority(String authority) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(ACTIVATION_AUTHORITY_KEY, authority);
            // commit() writes synchronously on the calling thread, and its boolean result is
            // ignored.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the activation account used.
     */
    public String getActivationAccountName() {
        return prefs.getString(ACTIVATION_ACCOUNT_NAME_KEY, "");
    }

    /**
     * Set the activation account name used.
     */
    public void setActivationAccountName(String authority) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // The parameter named authority is stored under the account-name key.
            editor.putString(ACTIVATION_ACCOUNT_NAME_KEY, authority);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the user selected region.
     */
    public String getRegion() {
        return prefs.getString(REGION_KEY, DEFAULT_REGION);
    }

    /**
     * Set the user selected region.
     */
    public void setRegion(String region) {
        // Unlike the activation setters, nothing is caught here, so a failure reaches the caller.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REGION_KEY, region);
        editor.commit();
    }

    /**
     * Get the completed update version
     */
    public String getCompletedUpdateVersion() {
        // Null when absent, unlike the other getters, which return an empty string or a default.
        return prefs.getString(COMPLETED_UPDATE_VERSION_KEY, null);
    }

    /**
     * Set the latest completed Update version
     */
    public void setCompletedUpdateVersion(String version) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(COMPLETED_UPDATE_VERSION_KEY, version);
        editor.commit();
    }

}
