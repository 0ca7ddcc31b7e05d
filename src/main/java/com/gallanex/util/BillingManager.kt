/*
 * Singleton that starts a purchase, then takes the store's purchase update and passes the outcome
 * to every registered listener.
 */
package com.gallanex.util

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Buys premium through the store's billing client. Premium turns on only when the store answers
 * OK with the premium product bought.
 */
class BillingManager private constructor() : PurchasesUpdatedListener {
    interface PurchaseListener {
        fun onPurchaseCompleted()
        fun onPurchaseFailed()
    }

    /**
     * Copy-on-write, so a listener that removes itself during a callback does not disturb the
     * loop; addIfAbsent keeps each listener only once.
     */
    private val listeners = CopyOnWriteArrayList<PurchaseListener>()

    fun addPurchaseListener(listener: PurchaseListener) {
        listeners.addIfAbsent(listener)
    }

    fun removePurchaseListener(listener: PurchaseListener) {
        listeners.remove(listener)
    }

    fun purchase(activity: Activity) {
        // A new client is built for each purchase, and this singleton receives its updates.
        val client = BillingClient.newBuilder(activity).setListener(this).build()
        val result = client.launchBillingFlow(activity, PREMIUM_PRODUCT_ID)
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            // A launch that does not return OK is reported as failed right away.
            listeners.forEach { it.onPurchaseFailed() }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
            purchases?.any { PREMIUM_PRODUCT_ID in it.products } == true
        ) {
            MyApplication.getInstance().setPremium(true)
            listeners.forEach { it.onPurchaseCompleted() }
        } else {
            // Covers any non-OK code, including a user cancel, as well as a null list or a list
            // without the premium product.
            listeners.forEach { it.onPurchaseFailed() }
        }
    }

    companion object {
        private const val PREMIUM_PRODUCT_ID = "premium_lifetime"
        private val instance = BillingManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
