/*
 * Opens the app's shared private preferences file by a fixed name; MediaUtil reads and writes
 * KEY_ID and the recording path through it.
 */
package com.gallanex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefKeys {

    public static String PREF_NAME = "my_shareprefer";

    public static final String KEY_RUNNING_RECORD = "key_running_record";

    public static SharedPreferences getPrefs(Context context){
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
