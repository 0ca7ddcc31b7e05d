// Stand-in for Google Mobile Ads' formats.NativeAd (the SDK is not served).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public interface NativeAd {
    abstract class Image {
        public abstract Drawable getDrawable();
    }
}
