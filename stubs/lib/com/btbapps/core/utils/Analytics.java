// Stand-in for the private ad library's analytics (com.btbapps.core.utils.Analytics): events are
// only logged.
package com.btbapps.core.utils;

import android.util.Log;

public class Analytics {
    private Analytics() {
    }

    public static void logEvent(String name) {
        Log.d("Analytics", name);
    }
}
