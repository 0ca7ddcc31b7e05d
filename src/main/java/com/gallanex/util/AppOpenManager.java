package com.gallanex.util;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Manages app open ads.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private static final String TAG = "AppOpenManager";

    private AppOpenAd appOpenAd = null;
    private String adUnitId;
    private Activity currentActivity;

    private final MyApplication application;
    private OnAdDismissedListener dismissListener;
    /**
     * Stays 0 until the first load succeeds; isAdAvailable also requires appOpenAd to be non-null,
     * so the zero never makes a missing ad look fresh.
     */
    private long loadTime = 0;
    private boolean isAdLoaded;

    /**
     * Callback after the app open ad is dismissed.
     */
    public static interface OnAdDismissedListener {
        void onAdDismissed();
    }

    /**
     * Registers for activity callbacks so currentActivity follows the started or resumed activity,
     * and observes the process lifecycle so onStart runs when the whole app comes to the
     * foreground.
     */
    public AppOpenManager(MyApplication application, String adUnitId) {
        this.adUnitId = adUnitId;
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /** Creates an ad request. */
    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    // Checks whether the ad was loaded less than the given number of hours ago.
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Example: an ad loaded 3 hours ago gives 10,800,000 ms, below 4 × 3,600,000 = 14,400,000,
        // so it counts as fresh. A clock set backwards gives a negative difference, which also
        // counts as fresh.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /** Loads an app open ad unless one is already available. */
    public void fetchAd() {
        // Returning here keeps a second load from replacing an ad that can still be shown.
        if (isAdAvailable()) {
            AppLog.logErrorTagged(TAG, "Ad Available");
            return;
        }

        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        AppLog.logErrorTagged(TAG, "Ad loaded");
                        // Called when the ad is loaded.
                        appOpenAd = ad;
                        // Starts the four-hour freshness window checked by isAdAvailable.
                        loadTime = (new Date()).getTime();
                        isAdLoaded = true;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Called when an app open ad has failed to load.
                        AppLog.logErrorTagged(TAG, "Ad load failed");
                    }
                };

        AdRequest request = createAdRequest();
        AppOpenAd.load(
                this.application,
                adUnitId,
                request,
                1,
                loadCallback);
    }

    /** Check if ad exists and can be shown. */
    public boolean isAdAvailable() {
        // Ads older than four hours count as unavailable, so showAdIfAvailable fetches a new one
        // instead of showing them.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    public void setOnDismissedListener(OnAdDismissedListener onDismissedListener) {
        this.dismissListener = onDismissedListener;
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        currentActivity = null;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {}

    @Override
    public void onActivityPaused(@NonNull Activity activity) {}

    @Override
    public void onActivityStopped(@NonNull Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {}

    /**
     * Shows the app open ad when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Below API 21 the ad is never shown on foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            showAdIfAvailable();
        }
    }

    /** Shows the ad if one isn't already showing. */
    public void showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            AppLog.logErrorTagged(TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            // appOpenAd is cleared before fetchAd so isAdAvailable returns false
                            // and a new load really starts. The listener runs only after that load
                            // has been requested.
                            isShowingAd = false;

                            fetchAd();
                            if (dismissListener != null) dismissListener.onAdDismissed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {}

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // While this is true, showAdIfAvailable will not start another ad.
                            isShowingAd = true;
                        }
                    };
            // currentActivity is the last activity started or resumed, and becomes null whenever
            // any activity is destroyed.
            appOpenAd.show(currentActivity, fullScreenContentCallback);
        } else {
            AppLog.logErrorTagged(TAG, "Can not show ad.");
            // A refused show still starts a load, so the next foreground event can have an ad
            // ready.
            fetchAd();
        }
    }

    /**
     * Static, so the flag is shared by every instance and readable from other classes.
     */
    public static boolean isShowingAd = false;
}
