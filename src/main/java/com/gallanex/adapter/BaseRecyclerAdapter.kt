/*
 * Base for adapters that report effect taps through one replaceable listener; while none is set,
 * the subclasses' taps go nowhere.
 */
package com.gallanex.adapter

import androidx.recyclerview.widget.RecyclerView
import com.gallanex.model.EffectModel

abstract class BaseRecyclerAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    interface TypeVoiceListener {
        fun onSaveTypeVoiceListener(item: EffectModel)
        fun onSelectTypeVoiceListener(item: EffectModel)
    }

    /**
     * Null until setTypeVoiceListener runs; the last call wins.
     */
    protected var listener: TypeVoiceListener? = null

    fun setTypeVoiceListener(listener: TypeVoiceListener) {
        this.listener = listener
    }
}
