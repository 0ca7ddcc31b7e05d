// Stand-in for the private ad library's base Application (com.btbapps.core.BTBApp): the app
// supplies its ad settings through these members; with no ad network they are only declared.
package com.btbapps.core;

import android.app.Application;

public abstract class BTBApp extends Application {
    public abstract String getUnityGameId();

    public abstract int getCollapsibleBannerAdId();

    public abstract int getNativeAdId();

    public abstract int getInterstitialAdId();

    public abstract int getAppOpenAdId();

    public abstract int getRewardedAdId();

    public abstract boolean isTestMode();

    public abstract boolean isDebugLogEnabled();
}
