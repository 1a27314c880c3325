/*
 * Process-wide wrapper around one private SharedPreferences file, offering typed reads and writes
 * of strings, ints and booleans. getAppPrefrerence must be called first, since it creates the
 * shared instance and opens the file that every other method uses.
 */
package com.ixlenor.webrtc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixlenor.webrtc.R;

public class AppsharedPreference   {

    private static SharedPreferences mSharedPref = null;

    private static AppsharedPreference mAppPreference = null;

    public static  AppsharedPreference getAppPrefrerence(Context context)
    {
        // Later calls return the cached instance and ignore their context.
        if(mAppPreference != null){
            return mAppPreference;
        }
        mAppPreference = new AppsharedPreference();
        mSharedPref = context.getApplicationContext().getSharedPreferences(context.getString(R.string.shared_pref_app), Context.MODE_PRIVATE);

        return mAppPreference;
    }

    public void writeStringData(String key, String value){
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored when the method returns.
        editor.commit();
    }

    public String readStringData(String key){
        // Returns null when the key is absent.
        return  mSharedPref.getString(key, null);
    }


    public Integer readIntData(String key, int defVal){
        // An absent key yields defVal without reading the store.
        if(mSharedPref.contains(key)) {
            Log.d("meetings.app.example", "Value " + mSharedPref.getInt(key, defVal) );
            return mSharedPref.getInt(key, defVal);
        }else
            return defVal;
    }

    public void writeIntData(String key, int value){
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void writeBooleanData(String key, boolean value){
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean readBooleanData(String key){
        return mSharedPref.getBoolean(key, false);
    }


}
