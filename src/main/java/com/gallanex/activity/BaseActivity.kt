/*
 * Hands the superclass a context wrapped by LocaleHelper.wrap, while keeping the unwrapped context
 * it was given so callers can still reach it. It also provides a main-thread handler and a helper
 * that swaps fragments into a container.
 */
package com.gallanex.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.btbapps.core.activity.BActivity
import com.gallanex.util.LocaleHelper

abstract class BaseActivity : BActivity() {
    protected val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private lateinit var originContext: Context
    /**
     * Returns the unwrapped context once attachBaseContext has stored it; before that, or when
     * base was null, it returns the activity itself.
     */
    fun getOriginContext(): Context {
        return if (::originContext.isInitialized) originContext else this
    }

    @SuppressLint("CommitTransaction")
    open fun replaceFragment(
        fragment: Fragment,
        layoutId: Int,
        addToBackStackTag: String? = null
    ) {
        val transaction = supportFragmentManager.beginTransaction()
            .apply {
                // A back-stack entry is added only when a tag is given, so with a null tag back
                // cannot restore the fragment that was replaced.
                if (addToBackStackTag != null) {
                    addToBackStack(addToBackStackTag)
                }
                replace(layoutId, fragment)
            }
        transaction.commit()
    }

    protected override fun attachBaseContext(base: Context?) {
        if (base != null) {
            originContext = base
            super.attachBaseContext(LocaleHelper.wrap(base))
        }
    }
}
