/*
 * Holds one SharedPreferences file for the whole process and writes string values to it.
 */
package com.DrameRia.Helper.Rest;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {
    private static PreferencesManager instance;
    private SharedPreferences preferences;

    private PreferencesManager(Context context) {
        // Only the SharedPreferences object is kept, so later getInstance calls ignore their
        // context. The file is the package name plus _preferences, in private mode.
        preferences = context.getApplicationContext().getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static PreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context);
        }
        return instance;
    }

    public void setStringValue(String key, String value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        preferences.edit().putString(key, value).apply();
    }
}
