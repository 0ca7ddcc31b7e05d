/*
 * Reads the premium flag from the application object; any other application type counts as not
 * premium.
 */
package com.gallanex.util

import android.content.Context

object AdConsentChecker {
    /**
     * Ads are left out only for a premium user.
     */
    @JvmStatic
    fun isAdFree(context: Context): Boolean =
        (context.applicationContext as? MyApplication)?.isPremium == true
}
