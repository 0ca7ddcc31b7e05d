/*
 * Loading the native ad slot always reports loading first, then failure on a later main-looper
 * turn; nothing is ever shown.
 */
package com.gallanex.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * Native ad slot. No ad network is reached: every load ends, after the loading call, in a
 * failure that hides the shimmer and leaves the ad container empty.
 */
object NativeAdManager {
    private const val ERROR_CODE_NO_FILL = 3

    interface Listener {
        fun onAdFailedToLoad(errorCode: Int)
        fun onNativeAdLoaded()
        fun onAdLoading()
    }

    fun loadNativeAd(
        activity: Activity,
        @LayoutRes layoutRes: Int,
        shimmer: View,
        container: ViewGroup,
        hasConsent: Boolean,
        listener: Listener?,
        adUnitId: String
    ) {
        listener?.onAdLoading()
        // Posted, so the failure arrives after loadNativeAd has returned even when it is called on
        // the main thread, and the views are touched only on the main thread.
        Handler(Looper.getMainLooper()).post {
            shimmer.visibility = View.GONE
            container.removeAllViews()
            container.visibility = View.GONE
            // Listeners receive ERROR_CODE_NO_FILL on every load.
            listener?.onAdFailedToLoad(ERROR_CODE_NO_FILL)
        }
    }
}
