/*
 * Wraps one private SharedPreferences file named RalvarixPreferences, with typed save and read
 * methods for String and boolean values and a way to clear the whole file. Every save and clear
 * goes through apply(), which updates memory at once and writes to disk in the background.
 */
package com.ralvarix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's values in one private preferences file.
 */
public class SharedPreferencesUtil {

    private static final String PREFERENCES_NAME = "RalvarixPreferences";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void savePreferences(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void savePreferences(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getPreferences(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * Reading a key that was stored under the other type throws ClassCastException instead of
     * returning the default.
     */
    public static boolean getPreferences(Context context, String key, boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * Removes every stored value.
     */
    public static void clearAllSharedPreferencesList(Context context) {
        // Later apply() calls on the same file are applied after this clear, so values saved right
        // after it survive.
        getSharedPreferences(context).edit().clear().apply();
    }
}
