/*
 * Shows the premium layout and listens to the shared BillingManager for purchase results only
 * while its view exists; success finishes the activity and failure shows a toast.
 */
package com.gallanex.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.audio.voicechanger.music.editor.R
import com.btbapps.core.utils.Analytics
import com.gallanex.customview.CustomToast
import com.gallanex.util.BillingManager

/**
 * Premium offer: buy goes through BillingManager; close or back leaves the screen.
 */
class PremiumOptionsFragment : Fragment(), BillingManager.PurchaseListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_premium_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and removed in onDestroyView, so the singleton never keeps a listener
        // whose view is gone; addIfAbsent makes a second registration harmless.
        BillingManager.getInstance().addPurchaseListener(this)
        view.findViewById<View>(R.id.iv_close)!!.setOnClickListener { handleBackPress() }
        view.findViewById<View>(R.id.tv_buy)!!.setOnClickListener {
            // The event name carries where the screen was opened from, so "home" gives
            // "premium_buy_home"; without that argument it ends in "null".
            Analytics.logEvent("premium_buy_" + requireArguments().getString(KEY_SHOW_FROM))
            BillingManager.getInstance().purchase(requireActivity())
        }
    }

    override fun onDestroyView() {
        BillingManager.getInstance().removePurchaseListener(this)
        super.onDestroyView()
    }

    fun handleBackPress() {
        // Closes the host activity, not just this fragment.
        requireActivity().finish()
    }

    override fun onPurchaseCompleted() {
        // Ends the host activity once the store reports the premium product as bought.
        requireActivity().finish()
    }

    override fun onPurchaseFailed() {
        CustomToast.display(requireContext(), getString(R.string.purchase_failed))
    }

    companion object {
        private const val KEY_SHOW_FROM = "show_from"

        @JvmStatic
        fun newInstance(showFrom: String) = PremiumOptionsFragment().apply {
            arguments = Bundle().apply { putString(KEY_SHOW_FROM, showFrom) }
        }
    }
}
