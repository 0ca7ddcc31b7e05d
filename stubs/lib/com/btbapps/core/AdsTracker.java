// Stand-in for the private ad library's ad tracker (com.btbapps.core.AdsTracker): only logs.
package com.btbapps.core;

import com.btbapps.core.utils.Analytics;

public class AdsTracker {
    private AdsTracker() {
    }

    public static void onAppOpenAdDismissed() {
        Analytics.logEvent("app_open_ad_dismissed");
    }
}
