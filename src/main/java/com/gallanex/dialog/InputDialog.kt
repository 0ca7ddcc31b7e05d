/*
 * Builds one of two confirmation dialogs from its arguments and hands the result to the callback
 * given to newInstance, which is kept on the instance rather than in the arguments.
 */
package com.gallanex.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.audio.voicechanger.music.editor.R

/**
 * TYPE_DIALOG_SAVE asks for a file name (prefilled with the default text) and confirms with it;
 * TYPE_DIALOG_EXIT asks whether to leave without saving and confirms with null.
 */
class InputDialog : DialogFragment() {
    /**
     * Null on an instance not made by newInstance; confirming then only closes the dialog.
     */
    private var onConfirm: ((String?) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        // Any type other than TYPE_DIALOG_SAVE, including a missing one, gets the exit dialog.
        if (requireArguments().getString(KEY_TYPE) == TYPE_DIALOG_SAVE) {
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_save_file, null)
            val edtName = view.findViewById<EditText>(R.id.edt_input_name)!!
            edtName.setText(requireArguments().getString(KEY_TEXT))
            // Places the cursor after the prefilled name.
            edtName.setSelection(edtName.length())
            view.findViewById<View>(R.id.tv_cancel)!!.setOnClickListener { dismiss() }
            view.findViewById<View>(R.id.tv_next)!!.setOnClickListener {
                // The custom buttons are plain views, so the dialog must be dismissed by hand; it
                // closes before the callback runs.
                dismiss()
                onConfirm?.invoke(edtName.text.toString())
            }
            builder.setView(view)
        } else {
            builder.setMessage(R.string.exit_without_saving)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok) { _, _ -> onConfirm?.invoke(null) }
        }
        return builder.create()
    }

    companion object {
        const val TYPE_DIALOG_SAVE = "TYPE_DIALOG_SAVE"
        const val TYPE_DIALOG_EXIT = "TYPE_DIALOG_EXIT"
        private const val KEY_TYPE = "type"
        private const val KEY_TEXT = "text"

        @JvmStatic
        fun newInstance(type: String, defaultText: String, onConfirm: (String?) -> Unit) =
            InputDialog().apply {
                arguments = Bundle().apply {
                    putString(KEY_TYPE, type)
                    putString(KEY_TEXT, defaultText)
                }
                this.onConfirm = onConfirm
            }
    }
}
