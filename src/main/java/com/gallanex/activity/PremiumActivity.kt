/*
 * Shows either an export-done screen or premium options in main_layout, chosen by the
 * EXTRA_SHOW_FROM extra. The export-done value also logs an analytics event. Any other value,
 * including a missing one, opens the options fragment with that value as its source. Back presses
 * are handled according to which of the two fragments is on screen.
 */
package com.gallanex.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.audio.voicechanger.music.editor.R
import com.btbapps.core.InterstitialHelper
import com.btbapps.core.utils.Analytics
import com.gallanex.fragment.ExportDoneFragment
import com.gallanex.fragment.PremiumOptionsFragment
import com.gallanex.util.MyApplication
import kotlin.jvm.JvmStatic

class PremiumActivity : BaseActivity() {
    companion object {
        const val EXTRA_SHOW_FROM_KEY = "EXTRA_SHOW_FROM"
        const val FROM_DIALOG_VALUE = "premium_from_dialog"
        const val EXPORT_DONE_VALUE = "premium_when_export_done"
        val FROM_SPLASH = "premium_from_splash"

        @JvmStatic
        fun start(context: Context?) {
            if (context != null) context.startActivity(
                Intent(
                    context, PremiumActivity::class.java
                )
            )
        }
    }

    /**
     * This default is always overwritten in onCreate, by the extra or by "".
     */
    private var showFrom = "on_premium_screen"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_premium)

        showFrom = intent.getStringExtra(EXTRA_SHOW_FROM_KEY) ?: ""
        if (showFrom == EXPORT_DONE_VALUE) {
            supportFragmentManager.beginTransaction().replace(
                R.id.main_layout,
                ExportDoneFragment()
            ).commit()
            Analytics
                .logEvent(EXPORT_DONE_VALUE)
        } else
            supportFragmentManager.beginTransaction().replace(
                R.id.main_layout,
                PremiumOptionsFragment.newInstance(showFrom)
            ).commit()
    }

    /**
     * The options fragment handles back itself. The export-done screen finishes and then requests
     * an interstitial. Any other fragment falls through to default handling.
     */
    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.main_layout)
        if (currentFragment is PremiumOptionsFragment) {
            currentFragment.handleBackPress()
        } else if (currentFragment is ExportDoneFragment) {
            finish()
            InterstitialHelper.showInterstitial(
                this,
                isPremium = MyApplication.getInstance().isPremium
            )
        } else {
            super.onBackPressed()
        }
    }
}
