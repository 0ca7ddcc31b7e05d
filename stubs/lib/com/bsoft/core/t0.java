// Stand-in for the private ad library's native-ad cache (com.bsoft.core.t0): no native ad ever
// loads, so the cache stays empty.
package com.bsoft.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

public class t0 {
    private static final t0 INSTANCE = new t0();
    private final List<UnifiedNativeAd> ads = new ArrayList<>();

    private t0() {
    }

    public static t0 e() {
        return INSTANCE;
    }

    /** The cached native ads, never null. */
    public List<UnifiedNativeAd> d() {
        return ads;
    }

    /** Drops the cached ads. */
    public void b() {
        ads.clear();
    }
}
