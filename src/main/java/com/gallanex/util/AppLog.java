/*
 * Static wrappers over android.util.Log for error and info output. Each method first checks the
 * mutable ENABLED flag, so setting it false silences every call. The untagged variants log under
 * the shared TAG, and the tagged ones use the caller's tag.
 */
package com.gallanex.util;

import android.util.Log;

public class AppLog {
    private static boolean ENABLED = true;
    private static String TAG = "VoiceChanger";

    public static void logErrorDefaultTag(String msg) {
        if (ENABLED)
            Log.e(TAG, msg);
    }

    public static void logErrorTagged(String tag, String msg) {
        if (ENABLED)
            Log.e(tag, msg);
    }

    public static void logError(String msg) {
        if (ENABLED)
            Log.e(TAG, msg);
    }

    public static void logErrorWithTag(String tag, String msg) {
        if (ENABLED)
            Log.e(tag, msg);
    }

    public static void logInfo(String message) {
        if (ENABLED)
            Log.i(TAG, message);
    }

    public static void logInfoTagged(String tag, String message) {
        if (ENABLED)
            Log.i(tag, message);
    }
}
