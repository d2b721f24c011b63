/*
 * Wraps one private SharedPreferences file, opened by name in the constructor, with typed getters
 * and setters keyed by string. Getters return the given default, or 0, an empty string or false
 * when the key is absent. Setters take a fresh editor and write one value. Most use apply, which
 * updates memory at once and writes to disk later, while the boolean setter, key removal and
 * clearing use commit, which writes before returning. Every instance opens the same file name, so
 * values set through one are seen by the others.
 */
package com.cymetec.islamicringtunes.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AppSharedPref {
    private  static final String USER_PREFS = "RINGTONE_OFFLINE_PRO_KEY";
    private SharedPreferences appSharedPrefs;
    /**
     * Reassigned by each setter to a new editor, so no pending edit is kept across calls.
     */
    private SharedPreferences.Editor prefsEditor;

    public AppSharedPref(Context context) {
        this.appSharedPrefs = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
    }

    public int getValue_int(String key) {
        return appSharedPrefs.getInt(key, 0);
    }

    public int getValue_int(String key, int defaultValue) {
        return appSharedPrefs.getInt(key, defaultValue);
    }

    public float getValue_float(String key) {
        return appSharedPrefs.getFloat(key, 0);
    }


    public float getValue_float(String key, float defaultValue) {
        return appSharedPrefs.getFloat(key, defaultValue);
    }

    public String getValue_string(String key) {
        return appSharedPrefs.getString(key, "");
    }

    public String getValue_string(String key, String defaultValue) {
        return appSharedPrefs.getString(key, defaultValue);
    }

    public void setValue_int(String key, int value) {
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putInt(key, value);
        prefsEditor.apply();
    }

    public void setValue_float(String key, float value) {
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putFloat(key, value).apply();
    }

    public boolean getValue_bool(String key) {
        return appSharedPrefs.getBoolean(key, false);
    }

    public boolean getValue_bool(String key, boolean defaultValue) {
        return appSharedPrefs.getBoolean(key, defaultValue);
    }

    public void setValue_string(String key, String value) {
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putString(key, value).apply();
    }

    public void setValue_bool(String key, boolean value) {
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putBoolean(key, value).commit();
    }

    /**
     * Stores 0 rather than removing the key, so a later getValue_int(key, 5) returns 0, not 5.
     */
    public void setValue_int(String key) {
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putInt(key, 0).apply();
    }

    public void setValue_long(String key, long value) {
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putLong(key, value).apply();
    }

    public long getValue_long(String key, long defaultValue) {
        return appSharedPrefs.getLong(key, defaultValue);
    }

    //  String list, stored as a string set
    public ArrayList<String> getValue_list(String key) {
        // A missing key gives null here and an empty list below; the stored set has no order, so
        // the list may come back in a different order than it was saved.
        Set<String> data_strings = appSharedPrefs.getStringSet(key, null);
        if (data_strings == null) {
            return new ArrayList<>();
        } else {
            ArrayList<String> my_data_list = new ArrayList<>();
            my_data_list.addAll(data_strings);
            return my_data_list;
        }

    }

    public void setValue_list(String key, ArrayList<String> list) {
        // Going through a set drops duplicates: saving [a, a, b] reads back as a and b only. The
        // list must not be null, since addAll would throw.
        Set<String> data_string = new HashSet<>();
        data_string.addAll(list);
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.putStringSet(key, data_string);
        prefsEditor.apply();
    }


    //  For Clearing Data
    public void removeKey(String KEY) {
        prefsEditor = appSharedPrefs.edit();
        prefsEditor.remove(KEY).commit();
    }

    //  For Clearing Data
    public void clearData() {
        prefsEditor = appSharedPrefs.edit();
        // Removes every key in this preferences file, including keys not written through this
        // class.
        prefsEditor.clear().commit();
    }
}
