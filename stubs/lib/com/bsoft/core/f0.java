// Stand-in for the private ad library's banner loader (com.bsoft.core.f0): no banner ever loads,
// so the container stays empty.
package com.bsoft.core;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class f0 {
    private final FrameLayout container;
    private String adUnitId;

    private f0(FrameLayout container) {
        this.container = container;
    }

    public static f0 d(Activity activity, FrameLayout container) {
        return new f0(container);
    }

    public f0 g(String unitId) {
        adUnitId = unitId;
        return this;
    }

    /** Loads the banner into the container; the load fails and the container is left empty. */
    public void e() {
        container.removeAllViews();
        Log.d("f0", "Banner failed to load: " + adUnitId);
    }
}
