/*
 * Looks up every view of the language screen once, at inflate, and exposes them as typed
 * properties, with the ad slot's views grouped in NativeBinding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.audio.voicechanger.music.editor.R

/**
 * View binding of layout language_activity.
 */
class LanguageActivityBinding private constructor(val root: View) {
    /**
     * Every lookup uses !!, so a layout missing one of these ids throws during inflate.
     */
    val edtSearch: EditText = root.findViewById(R.id.edt_search)!!
    val emptyText: View = root.findViewById(R.id.empty_text)!!
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)!!
    val llNative = NativeBinding(root.findViewById(R.id.ll_native)!!)
    val continueButton: View = root.findViewById(R.id.continue_button)!!
    val loadingContainer: View = root.findViewById(R.id.loading_container)!!
    val backButton: View = root.findViewById(R.id.back_button)!!

    /** Binding of the layout included as ll_native. */
    class NativeBinding(root: View) {
        val shimmerLayout: View = root.findViewById(R.id.shimmer_layout)!!
        val layoutAd: ViewGroup = root.findViewById(R.id.layout_ad)!!
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LanguageActivityBinding =
            LanguageActivityBinding(inflater.inflate(R.layout.language_activity, null, false))
    }
}
