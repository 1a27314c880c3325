package com.v2.util;

import android.content.Context;

import com.ixlenor.webrtc.utils.AppsharedPreference;

/**
 * The app's preferences for the com.v2 family: the same file and keys as AppsharedPreference,
 * except that a missing string reads as "".
 */
public class PreferenceManager extends AppsharedPreference {

    private static PreferenceManager preferenceManager = null;

    public static PreferenceManager getAppPrefrerence(Context context) {
        AppsharedPreference.getAppPrefrerence(context);
        if (preferenceManager == null) {
            preferenceManager = new PreferenceManager();
        }
        return preferenceManager;
    }

    @Override
    public String readStringData(String key) {
        String value = super.readStringData(key);
        return value == null ? "" : value;
    }
}
