// Stand-in for Google Mobile Ads' formats.UnifiedNativeAd (the SDK is not served); no native ad
// ever loads, so nothing creates one.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();
}
