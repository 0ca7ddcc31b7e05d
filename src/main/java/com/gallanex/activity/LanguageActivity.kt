/*
 * Shows a language picker that loads its languages from EffectManager, either at once or when the
 * observer reports them, and lists them in a RecyclerView. Typing filters the list by name after a
 * debounce. Tapping a row only changes selectedLanguage. The continue button saves that code,
 * restarts MainActivity in a fresh task and may show an interstitial. That button stays hidden
 * until the native ad reports back or a 3 s timeout fires. displayedLanguages is the adapter's own
 * list object, so every refresh mutates it in place and then notifies.
 */
package com.gallanex.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import com.audio.voicechanger.music.editor.R
import com.btbapps.core.InterstitialHelper
import com.btbapps.core.bads.AdManager
import com.btbapps.core.utils.Analytics
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.gallanex.ads.NativeAdManager
import com.gallanex.adapter.LanguageAdapter
import com.gallanex.fragment.OpenStudioFragment
import com.gallanex.MyApplicationKT.Companion.activityStartCount
import com.gallanex.model.Language
import com.gallanex.MyApplicationKT.Companion.targetActivityCount
import com.gallanex.util.AdStateManager
import com.gallanex.util.EffectManager
import com.gallanex.util.LocaleHelper
import com.gallanex.util.MyApplication
import com.gallanex.util.PrefManager
import databinding.LanguageActivityBinding
import actions.AdAction

class LanguageActivity : BaseActivity() {
    companion object {
        /**
         * Boolean extra defaulting to true. When it is false, back presses finish the screen and
         * the back button is made visible.
         */
        const val EXTRA_LANGUAGE_KEY = "EXTRA_LANGUAGE"
    }

    lateinit var binding: LanguageActivityBinding
    private var showBack = true
    /**
     * Written by the text watcher on each edit and read only when filterRunnable later runs, so
     * the filter always uses the latest text.
     */
    var searchQuery: String = ""
    /**
     * This same instance is handed to the adapter, so refreshes clear and refill it. Assigning a
     * new list would leave the adapter showing the old one.
     */
    private val displayedLanguages = ArrayList<Language>()
    /**
     * Starts as the saved language and follows taps. It is persisted only in onContinueClick, so
     * leaving any other way discards the choice.
     */
    private var selectedLanguage: String = LocaleHelper.savedLanguage()
    /**
     * Unfiltered source list that the filter reads from and never changes.
     */
    private val allLanguages = ArrayList<Language>()

    private val adapter by lazy {
        LanguageAdapter(displayedLanguages) { language ->
            OpenStudioFragment.hideKeyboard(this, binding.edtSearch)
            selectedLanguage = language.code
        }
    }

    /**
     * Rebuilds the shown list from allLanguages. An empty query shows everything; otherwise it
     * keeps names containing the query case-insensitively, so "en" keeps "English" and "French".
     * emptyText uses INVISIBLE, so it keeps its space when hidden.
     */
    private val filterRunnable: Runnable = Runnable {
        displayedLanguages.clear()
        if (searchQuery.isEmpty()) {
            displayedLanguages.addAll(allLanguages)
        } else {
            displayedLanguages.addAll(allLanguages.filter {
                it.name.contains(
                    searchQuery,
                    ignoreCase = true
                )
            })
        }
        binding.emptyText.visibility =
            if (displayedLanguages.isEmpty()) View.VISIBLE else View.INVISIBLE
        adapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launcher MAIN intent arriving while this is not the task root means a task already
        // exists. The activity finishes, and the return stops binding from being inflated.
        if (!isTaskRoot) {
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intent.action) {
                finish()
                return
            }
        }
        binding = LanguageActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        showBack = intent.getBooleanExtra(EXTRA_LANGUAGE_KEY, true)

        setupViews()
        // The callback is always enabled and so takes every back press. It finishes only when
        // showBack is false; otherwise back does nothing.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                if (!showBack) finish()
            }
        })
    }

    /**
     * Fills both lists from EffectManager. It also resets the shown list to the full set, ignoring
     * any current search text.
     */
    private fun loadLanguages() {
        displayedLanguages.clear()
        displayedLanguages.addAll(EffectManager.instance.languages)

        allLanguages.clear()
        allLanguages.addAll(EffectManager.instance.languages)
    }

    @SuppressLint("ClickableViewAccessibility", "NotifyDataSetChanged")
    fun setupViews() {
        activityStartCount.set(targetActivityCount)
        // With no languages yet, loading waits for the observer and must notify itself. Otherwise
        // the lists are filled before the adapter is attached, so no notify is needed.
        if (EffectManager.instance.languages.isEmpty()) {
            EffectManager.instance.observeLanguages(this) {
                loadLanguages()
                adapter.notifyDataSetChanged()
            }
        } else {
            loadLanguages()
        }
        with(binding.recyclerView) {
            this.adapter = this@LanguageActivity.adapter
            layoutManager = LinearLayoutManager(this@LanguageActivity)
        }
        adapter.setSelectedLanguage(selectedLanguage)

        // When languages arrive later through the observer, the list is still empty here. The
        // index is then -1 and no scroll happens.
        val scrollToPos = displayedLanguages.indexOfFirst {
            it.code == selectedLanguage
        }
        if (scrollToPos >= 0 && scrollToPos < displayedLanguages.size) {
            // post defers the scroll until the RecyclerView has been laid out.
            binding.recyclerView.post {
                scrollToPosition(scrollToPos)
            }
        }

        // Returns false so scrolling and row taps still work after the keyboard is hidden.
        binding.recyclerView.setOnTouchListener { view, motionEvent ->
            onListTouch(view, motionEvent)
        }

        // This main-looper handler also carries the ad timeout below.
        val searchHandler = Handler(Looper.getMainLooper())
        binding.edtSearch.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                searchQuery = s.toString()
                // Debounce: each edit cancels the pending filter and reschedules it 250 ms later.
                // Typing "fre" quickly therefore filters once, with "fre".
                searchHandler.removeCallbacks(filterRunnable)
                searchHandler.postDelayed(filterRunnable, 250)
            }
        })

        // Both a load and a failure reveal the continue button, so the screen never depends on the
        // ad succeeding.
        NativeAdManager.loadNativeAd(
            this,
            R.layout.native_ads_scale_height,
            binding.llNative.shimmerLayout,
            binding.llNative.layoutAd,
            hasConsent =true,
            listener = object : NativeAdManager.Listener {
                override fun onAdFailedToLoad(errorCode: Int) {
                    showContinueButton()
                }

                override fun onNativeAdLoaded() {
                    showContinueButton()
                }

                override fun onAdLoading() {
                }

            },
            adUnitId = getString(R.string.admob_big_native_id)
        )

        binding.edtSearch.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only an Enter key-down is consumed, which hides the keyboard. Every other key
                // returns false and keeps its default handling.
                if (event?.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_ENTER -> {
                            OpenStudioFragment.hideKeyboard(
                                this@LanguageActivity,
                                binding.edtSearch
                            )
                            return true
                        }
                        else -> {}
                    }
                }
                return false
            }
        })

        // Show the continue button even if the native ad never reports back.
        val adTimeoutRunnable = Runnable {
            onAdTimeout()
        }
        // This may run after the ad callback has already fired. showContinueButton only sets
        // visibility, so a second call is harmless.
        searchHandler.postDelayed(adTimeoutRunnable, 3000L)

        binding.continueButton.setOnClickListener { onContinueClick(it) }
        if (!showBack) {
            binding.backButton.visibility = View.VISIBLE
        }
        binding.backButton.setOnClickListener {
            onBackClick(it)
        }
    }

    private fun onAdTimeout() {
        showContinueButton()
    }

    /**
     * Reached from both ad callbacks and the timeout, so it can run more than once. It only sets
     * visibility.
     */
    private fun showContinueButton() {
        binding.continueButton.visibility = View.VISIBLE
        binding.loadingContainer.visibility = View.GONE
    }

    private fun scrollToPosition(targetPosition: Int) {
        binding.recyclerView.scrollToPosition(targetPosition)
    }

    private fun onListTouch(view: View, event: MotionEvent): Boolean {
        OpenStudioFragment.hideKeyboard(this, binding.edtSearch)
        return false
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * The language is saved before MainActivity starts. CLEAR_TASK together with NEW_TASK makes
     * MainActivity the root of a new task. The interstitial is attempted only when canShowAds
     * allows it, with the state set to SHOWING first, and this activity finishes right after.
     */
    private fun onContinueClick(view: View) {
        PrefManager.getInstance().put(LocaleHelper.KEY_LANGUAGE, selectedLanguage)
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        if (AdManager.getInstance().canShowAds()){
            AdStateManager.instance.setState(AdStateManager.AdState.SHOWING)
            Analytics.logEvent("show_on_next_language")
            InterstitialHelper.showInterstitial(
                this,
                adListener = RateAdListener(),
                isPremium = MyApplication.getInstance().isPremium
            )
        }
        finish()
    }

    /**
     * Records RATE both when the ad fails to load and when it is closed, so either outcome is
     * logged.
     */
    private class RateAdListener : AdListener() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            AdStateManager.instance.record(AdAction.RATE)
            super.onAdFailedToLoad(adError)
        }

        override fun onAdClosed() {
            super.onAdClosed()
            AdStateManager.instance.record(AdAction.RATE)
        }
    }


}
