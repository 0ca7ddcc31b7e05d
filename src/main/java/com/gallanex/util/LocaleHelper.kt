/*
 * Reads the saved language code from PrefManager and applies it to a context's resources.
 */
package com.gallanex.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {
    const val KEY_LANGUAGE = "key_language"

    /**
     * The saved language code, or the device language when none was chosen yet.
     */
    @JvmStatic
    fun savedLanguage(): String =
        PrefManager.getInstance().getOrDefault(KEY_LANGUAGE, String::class.java, Locale.getDefault().language)

    /**
     * Returns a context whose resources use the saved language; unchanged while none is saved.
     */
    @JvmStatic
    fun wrap(context: Context): Context {
        val code = PrefManager.getInstance().getOrDefault(KEY_LANGUAGE, String::class.java, "")
        if (code.isNullOrEmpty()) return context
        val locale = Locale(code)
        // Also changes the process-wide default locale, which affects formatting everywhere, not
        // only in this context.
        Locale.setDefault(locale)
        // Copies the configuration so the incoming context's own resources stay as they were.
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
