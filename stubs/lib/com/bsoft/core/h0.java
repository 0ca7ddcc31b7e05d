// Stand-in for the private ad library's interstitial helper (com.bsoft.core.h0): no interstitial
// ever loads, so none is shown.
package com.bsoft.core;

import android.app.Activity;
import android.util.Log;

public class h0 {
    private static final String TAG = "h0";
    private static String adUnitId;

    private h0() {
    }

    /** Sets up the interstitial for this unit and loads it; the load fails. */
    public static void b(Activity activity, String unitId) {
        adUnitId = unitId;
        Log.d(TAG, "Interstitial failed to load: " + unitId);
    }

    /** Shows the interstitial if one is loaded. */
    public static void e() {
        Log.d(TAG, "No interstitial loaded: " + adUnitId);
    }

    /** Releases the interstitial. */
    public static void a() {
        adUnitId = null;
    }
}
