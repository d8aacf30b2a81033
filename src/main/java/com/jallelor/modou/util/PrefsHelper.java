/*
 * Static access to the private SharedPreferences file named "modou", opened again through the
 * given context on each call.
 */
package com.jallelor.modou.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in one SharedPreferences file; a missing key reads as "" or 0. */
public class PrefsHelper {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("modou", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static int getInt(Context context, String key) {
        // A key stored as a string by put throws ClassCastException here rather than reading as 0.
        return prefs(context).getInt(key, 0);
    }

    /** Stores an Integer as an int (read back with getInt), anything else as its String. */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Only Integer gets a typed entry; Long, Boolean and the like are stored as text, and null
        // as the text "null".
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        // Goes through put, so a null value is saved as "null" rather than removing the key.
        put(context, key, value);
    }
}
