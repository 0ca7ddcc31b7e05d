// Stand-in for the private ad library's interstitial helper (com.btbapps.core.InterstitialHelper):
// no interstitial ever loads, so a listener hears of the failure. Kotlin, as callers use named
// arguments.
package com.btbapps.core

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.btbapps.core.utils.Analytics
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

object InterstitialHelper {
    fun showInterstitial(activity: Activity, adListener: AdListener? = null, isPremium: Boolean = false) {
        if (isPremium) return
        Analytics.logEvent("interstitial_not_loaded")
        if (adListener != null) {
            Handler(Looper.getMainLooper()).post {
                adListener.onAdFailedToLoad(LoadAdError(3, "No fill.", "com.google.android.gms.ads"))
            }
        }
    }
}
