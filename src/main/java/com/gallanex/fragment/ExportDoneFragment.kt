/*
 * A single text view, built in code without a layout, that shows the saved-file message.
 */
package com.gallanex.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.audio.voicechanger.music.editor.R

/**
 * Tells that the export is saved; back leaves the screen (PremiumActivity).
 */
class ExportDoneFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { setText(R.string.saved_file) }
}
