// Stand-in for Google Mobile Ads' AdListener (the SDK is not served); like the SDK's, every
// callback does nothing unless overridden.
package com.google.android.gms.ads;

/**
 * The SDK's AdListener also has onAdLoaded and onAdOpened.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClosed() {
    }
}
