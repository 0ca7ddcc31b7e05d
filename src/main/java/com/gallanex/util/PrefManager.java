/*
 * Lazily created singleton over its own private preferences file, separate from the one PrefKeys
 * opens. Typed reads pick the SharedPreferences getter by the requested Class token, and writes
 * pick the setter by the value's runtime type; only String, Boolean, Float, Integer and Long are
 * supported. Every write ends with apply, which updates memory at once and persists in the
 * background.
 */
package com.gallanex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    private static final String PREF_NAME = "share_prefs";
    private static PrefManager instance;
    /**
     * Runs when the instance is constructed, so MyApplication.getInstance() must already return a
     * context before the first getInstance call.
     */
    private SharedPreferences prefs = MyApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

    public static PrefManager getInstance() {
        if (instance == null) {
            instance = new PrefManager();
        }
        return instance;
    }

    private PrefManager() {
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    /**
     * Missing keys yield "", false, 0f, 0 or 0L; an unsupported class yields null. A key stored
     * under another type makes SharedPreferences throw ClassCastException.
     */
    public <T> T get(String key, Class<T> clz) {
        if (clz == String.class) {
            return (T) prefs.getString(key, "");
        } else if (clz == Boolean.class) {
            return (T) Boolean.valueOf(prefs.getBoolean(key, false));
        } else if (clz == Float.class) {
            return (T) Float.valueOf(prefs.getFloat(key, 0f));
        } else if (clz == Integer.class) {
            return (T) Integer.valueOf(prefs.getInt(key, 0));
        } else if (clz == Long.class) {
            return (T) Long.valueOf(prefs.getLong(key, 0L));
        } else {
            return null;
        }
    }

    /**
     * defaultValue is unboxed in the Boolean and number branches, so a null default there throws
     * NullPointerException, while a null String default is simply returned.
     */
    public <T> T getOrDefault(String key, Class<T> clz, T defaultValue) {
        if (clz == String.class) {
            return (T) prefs.getString(key, (String) defaultValue);
        } else if (clz == Boolean.class) {
            return (T) Boolean.valueOf(prefs.getBoolean(key, (Boolean) defaultValue));
        } else if (clz == Float.class) {
            return (T) Float.valueOf(prefs.getFloat(key, (Float) defaultValue));
        } else if (clz == Integer.class) {
            return (T) Integer.valueOf(prefs.getInt(key, (Integer) defaultValue));
        } else if (clz == Long.class) {
            return (T) Long.valueOf(prefs.getLong(key, (Long) defaultValue));
        } else {
            return null;
        }
    }

    /**
     * Values of other types, including null, are ignored, but an empty edit is still applied.
     */
    public <T> void put(String key, T value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }

        editor.apply();
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }


}
