/*
 * Shows a short toast whose view is inflated from the custom_toast layout, with the message placed
 * in its tvToast text view. The static display method builds one and shows it in a single call.
 */
package com.gallanex.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.audio.voicechanger.music.editor.R;

public class CustomToast extends Toast {

    public CustomToast(Context context, String message) {
        super(context);
        // The layout is inflated with no parent and then becomes the toast's whole view through
        // setView.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        TextView textView = view.findViewById(R.id.tvToast);
        textView.setText(message);
        setDuration(Toast.LENGTH_SHORT);
        setView(view);
    }

    public static void display(Context context, String message) {
        CustomToast toast = new CustomToast(context, message);
        toast.show();
    }

}
