/*
 * Singleton that builds both lists on first request and keeps them for the life of the process;
 * effects fill a plain list under a lock, and languages fill a LiveData that others can observe.
 */
package com.gallanex.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.audio.voicechanger.music.editor.R
import com.gallanex.model.EffectModel
import com.gallanex.model.Language

/**
 * Effect and language lists, read once from the application's resources. Effects come from
 * VoiceEffectManager's names and icons, in FmodPlayer.FPlayerEffect order (Original first).
 */
class EffectManager private constructor() {
    private val effects = ArrayList<EffectModel>()
    private val languageData = MutableLiveData<List<Language>>()

    val languages: List<Language>
        get() {
            // Filled on the first read only; LiveData setValue must run on the main thread, so
            // that first read has to come from there.
            if (languageData.value == null) {
                val res = MyApplication.getAppContext().resources
                val codes = res.getStringArray(R.array.language_codes)
                val names = res.getStringArray(R.array.language_names)
                // Codes and names are paired by index, so both arrays must have the same length.
                languageData.value = codes.indices.map { Language(codes[it], names[it]) }
            }
            return languageData.value!!
        }

    @Synchronized
    fun getEffectsList(): List<EffectModel> {
        if (effects.isEmpty()) {
            val context = MyApplication.getAppContext()
            val voices = VoiceEffectManager.getInstance()
            val names = voices.getVoiceNames(context)
            for (i in names.indices) {
                effects.add(EffectModel(i, names[i], voices.getVoiceIcon(context, i)))
            }
        }
        return effects
    }

    /**
     * Calls back (on the main thread, while owner is started) once the language list is loaded.
     */
    fun observeLanguages(owner: LifecycleOwner, onLoaded: () -> Unit) {
        // An observer added after loading still gets the value once its owner is started.
        languageData.observe(owner) { onLoaded() }
    }

    companion object {
        @JvmStatic
        val instance = EffectManager()
    }
}
