/*
 * Sets up the app's ad integration at startup and shows an AdMob app open ad when the process
 * returns to the foreground. onCreate reads the consent-based ad-free flag into the shared
 * adsEnabled and lets the subclass initialize its ads. It then registers for activity and process
 * lifecycle events, creates the inner AppOpenAdManager and starts its first load.
 * onActivityStarted tracks the visible activity, which onMoveToForeground hands to the manager.
 * The manager holds at most one loaded ad, starts a new load after a show attempt when it has none
 * fresh, and calls the given completion listener on every show path so waiting callers can
 * proceed.
 */
package com.gallanex

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.audio.voicechanger.music.editor.R
import com.btbapps.core.AdsTracker
import com.btbapps.core.BTBApp
import com.btbapps.core.utils.Analytics
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.unity3d.services.ads.adunit.AdUnitActivity
import com.gallanex.activity.SplashActivity
import com.gallanex.util.AdConsentChecker
import com.gallanex.util.PrefManager
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Base application class that handles app open ads and activity lifecycle callbacks.
 */
abstract class MyApplicationKT :
    BTBApp(), Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Last started activity, kept so the process-level foreground event, which carries no activity
     * of its own, has a screen to show the ad on.
     */
    private var currentActivity: Activity? = null
    private var appOpenAdManager: AppOpenAdManager? = null

    companion object {
        @JvmField
        val initialActivityCount = 0

        @JvmField
        var adsEnabled = AtomicBoolean(false)

        /**
         * Passed to AppOpenAd.load as its orientation argument.
         */
        @JvmField
        val portraitOrientation = 1

        /**
         * Shared start counter that onMoveToForeground compares against targetActivityCount.
         */
        @JvmField
        val activityStartCount = AtomicInteger(initialActivityCount)

        /**
         * Foreground ads are shown only when activityStartCount equals exactly 8; any higher or
         * lower count skips the ad.
         */
        @JvmField
        val targetActivityCount = 8
    }

    override fun onActivityStarted(activity: Activity) {
        // Keep the current activity unchanged while an app open ad is showing
        val isAdShowing = appOpenAdManager?.isShowingAd == true

        if (!isAdShowing) {
            currentActivity = activity
        }
    }

    // Abstract method - each app implements their own ads initialization
    abstract fun initializeAds()

    // ==================== BTBApp Implementation ====================

    override fun getUnityGameId(): String = "YOUR_UNITY_GAME_ID"

    override fun getCollapsibleBannerAdId(): Int = R.string.admob_collapsible_banner_id

    override fun getNativeAdId(): Int = R.string.admob_native_ad_id

    override fun getInterstitialAdId(): Int = R.string.admob_full_ad_id

    override fun getAppOpenAdId(): Int = R.string.admob_app_open_id

    override fun getRewardedAdId(): Int = R.string.admob_rewarded_id

    override fun isTestMode(): Boolean = false

    override fun isDebugLogEnabled(): Boolean = false

    override fun onCreate() {
        super<BTBApp>.onCreate()

        registerActivityLifecycleCallbacks(this)

        PrefManager.getInstance()
        // Stores the ad-free result of the consent check, and this same value is passed to
        // AppOpenAdManager as its adsDisabled flag, so true here turns app open ads off.
        adsEnabled.set(AdConsentChecker.isAdFree(applicationContext))

        // Initialize ads (each app implements their own)
        initializeAds()

        // Register lifecycle observer
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        // Initialize App Open Ad Manager
        appOpenAdManager = AppOpenAdManager(adsEnabled.get())

        // Load the app open ad
        appOpenAdManager?.loadAd(applicationContext)
    }

    /**
     * Passes the current ads flag to the app open ad manager.
     */
    fun updateAdsEnabled() {
        // The flag is read at call time, so callers set adsEnabled first and then call this; until
        // then the manager keeps the value it received in onCreate.
        appOpenAdManager?.setAdsDisabled(adsEnabled.get())
    }

    fun interface AdCompleteListener {
        fun onAdComplete()
    }

    /**
     * Listener that does nothing, used when a show has no caller waiting on completion.
     */
    private class NoOpAdCompleteListener : AdCompleteListener {
        override fun onAdComplete() {}
    }

    /**
     * Shows an ad with a callback that is invoked when the ad is closed.
     */
    fun showAdWithCallback(activity: Activity, onShowAdCompleteListener: AdCompleteListener) {
        // When the manager has not been created yet, the safe call skips everything, including the
        // listener.
        appOpenAdManager?.showAd(activity, onShowAdCompleteListener)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    /**
     * Holds at most one app open ad together with its loading and showing flags; the callbacks
     * below update these flags, so a load or show always ends with them cleared.
     */
    private inner class AppOpenAdManager(private var adsDisabled: Boolean = false) {
        private var appOpenAd: AppOpenAd? = null
        private var isLoading = false
        /**
         * Milliseconds since the epoch when the current ad finished loading, read by the age
         * check.
         */
        private var loadTime: Long = 0
        var isShowingAd = false
            private set

        /**
         * An ad counts as available only when ads are on, one is held, and it loaded less than 4
         * hours ago.
         */
        private val isAdAvailable: Boolean
            get() = if (adsDisabled) false else appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)

        /**
         * Loads an app open ad unless ads are disabled, a load is running or an ad is available.
         */
        fun loadAd(context: Context) {
            // Keeps at most one request in flight and avoids replacing an ad that is still fresh.
            if (adsDisabled || isLoading || isAdAvailable) return
            isLoading = true
            val request = AdRequest.Builder().build()
            AppOpenAd.load(
                context, getString(R.string.admob_app_open_id), request,
                portraitOrientation, object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        appOpenAd = ad
                        isLoading = false
                        loadTime = Date().time
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // Only the loading flag is cleared on failure, so the next loadAd call,
                        // for example after a show attempt, tries again.
                        isLoading = false
                    }
                }
            )
        }

        fun showAdIfAvailable(activity: Activity) {
            showAd(activity, NoOpAdCompleteListener())
        }

        fun setShowing(showing: Boolean) {
            isShowingAd = showing
        }

        fun showAd(activity: Activity, onShowAdCompleteListener: AdCompleteListener) {
            // With ads off or another ad showing, the listener fires at once so callers waiting on
            // it continue.
            if (adsDisabled || isShowingAd) {
                onShowAdCompleteListener.onAdComplete()
                return
            }
            // A missing or expired ad is not shown; the listener fires at once and a new load
            // starts, using the activity as its context.
            if (!isAdAvailable) {
                onShowAdCompleteListener.onAdComplete()
                loadAd(activity)
                return
            }

            // The callback is attached before show so that both dismissal and a failed show clear
            // the ad, reset the showing flag and notify the caller.
            appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Clearing the ad first lets the availability guard in loadAd pass, so a
                    // replacement is requested.
                    appOpenAd = null
                    isShowingAd = false
                    onShowAdCompleteListener.onAdComplete()
                    loadAd(activity)
                    AdsTracker.onAppOpenAdDismissed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    appOpenAd = null
                    isShowingAd = false
                    onShowAdCompleteListener.onAdComplete()
                    loadAd(activity)
                    Analytics.logEvent("openads_show_failed")
                }

                override fun onAdShowedFullScreenContent() {
                    Analytics.logEvent("openads_show_done")
                }

                override fun onAdImpression() {
                    Analytics.logEvent("app_open_ad_impr")
                }
            }
            // Set before show so onActivityStarted ignores the ad's own activity and any second
            // show call meanwhile returns at once.
            isShowingAd = true
            appOpenAd?.show(activity)
        }

        private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
            val dateDifference = Date().time - loadTime
            // 3,600,000 ms is one hour, so with numHours 4 the limit is 14,400,000 ms; an ad
            // loaded 5 hours ago (18,000,000 ms) fails the check.
            return dateDifference < 3600000 * numHours
        }

        fun setAdsDisabled(adsDisabled: Boolean) {
            this.adsDisabled = adsDisabled
        }
    }

    /**
     * Runs on each process-wide ON_START event, when the app as a whole comes to the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        // The splash screen and the ad SDKs' own activities are excluded so the app open ad is not
        // placed over them.
        if (activityStartCount.get() == targetActivityCount && currentActivity !is SplashActivity &&
            currentActivity !is AdActivity &&
            currentActivity !is AdUnitActivity) {
            // Exceptions from showing are printed and not rethrown.
            try {
                if (currentActivity != null) {
                    appOpenAdManager?.showAdIfAvailable(currentActivity!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
