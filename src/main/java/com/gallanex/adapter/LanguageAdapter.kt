/*
 * Radio-button list of languages with a single checked row, kept by code; a tap checks its row,
 * redraws every row and passes the language to the callback.
 */
package com.gallanex.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.audio.voicechanger.music.editor.R
import com.gallanex.model.Language

/**
 * Shows items as they are when notified (the caller changes the list in place); a tap marks the
 * row as selected and reports it.
 */
class LanguageAdapter(
    private val items: List<Language>,
    private val onClick: (Language) -> Unit
) : RecyclerView.Adapter<LanguageAdapter.LanguageHolder>() {
    /**
     * Only this value decides the check mark; rows hold no state of their own.
     */
    private var selectedCode = ""

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedLanguage(code: String) {
        selectedCode = code
        // Redraws the whole list so the row checked before is unchecked too.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false)
        // The item_language layout's root must be a RadioButton, or this cast throws.
        return LanguageHolder(view as RadioButton)
    }

    override fun onBindViewHolder(holder: LanguageHolder, position: Int) {
        val language = items[position]
        holder.button.text = language.name
        // Set on every bind, as a recycled button keeps its previous checked state.
        holder.button.isChecked = language.code == selectedCode
        holder.button.setOnClickListener {
            setSelectedLanguage(language.code)
            onClick(language)
        }
    }

    override fun getItemCount() = items.size

    class LanguageHolder(val button: RadioButton) : RecyclerView.ViewHolder(button)
}
