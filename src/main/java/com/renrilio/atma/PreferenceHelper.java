package com.renrilio.atma;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrilio.atma.Interface.APIInterface;

/**
 * The signed-in user's id, district and block, as sign-in stores them in the app's SharedPreferences,
 * and the address of the app's server.
 */
public class PreferenceHelper {

    public static final String PREFS_NAME = "atma";
    public static final String KEY_ID = "id";
    public static final String KEY_DIST = "dist_id";
    public static final String KEY_BLOCK = "block_id";
    public static final String KEY_BASE_URL = "base_url";

    private final SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getID() {
        return preferences.getString(KEY_ID, "");
    }

    public String getDist() {
        return preferences.getString(KEY_DIST, "");
    }

    public String getBlock() {
        return preferences.getString(KEY_BLOCK, "");
    }

    public String getBaseUrl() {
        return preferences.getString(KEY_BASE_URL, APIInterface.BASEURL);
    }
}
