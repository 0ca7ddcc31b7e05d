/*
 * Lists every effect from the shared EffectManager list and forwards row taps and save-icon taps
 * to the listener inherited from BaseRecyclerAdapter.
 */
package com.gallanex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.audio.voicechanger.music.editor.R
import com.gallanex.util.EffectManager

/**
 * Effect cells (item_voice): a tap selects the effect, the save icon saves with it.
 */
class EffectListAdapter(private val context: Context?) :
    BaseRecyclerAdapter<EffectListAdapter.EffectHolder>() {
    /**
     * Taken once at construction; the list is built in effect-index order, so position 3 holds the
     * effect with index 3.
     */
    private val items = EffectManager.instance.getEffectsList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectHolder {
        // A null constructor context falls back to the parent's.
        val view = LayoutInflater.from(context ?: parent.context).inflate(R.layout.item_voice, parent, false)
        return EffectHolder(view)
    }

    override fun onBindViewHolder(holder: EffectHolder, position: Int) {
        val item = items[position]
        holder.nameText.text = item.name
        holder.iconImage.setImageResource(item.iconRes)
        // Listeners are set on every bind because holders are reused for other positions; each
        // closure captures this position's item.
        holder.itemView.setOnClickListener { listener?.onSelectTypeVoiceListener(item) }
        holder.saveButton.setOnClickListener { listener?.onSaveTypeVoiceListener(item) }
    }

    override fun getItemCount() = items.size

    class EffectHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * A layout missing one of these ids throws here, when the holder is made.
         */
        val nameText: TextView = view.findViewById(R.id.tvNameVoice)!!
        val iconImage: ImageView = view.findViewById(R.id.ivVoiceChange)!!
        val saveButton: ImageView = view.findViewById<ImageView>(R.id.ivSave)!!.apply {
            setImageResource(R.drawable.ic_save)
        }
    }
}
