// Stand-in for the private ad library's more-apps dialog (com.bsoft.core.MoreAppsDialog): one line
// that opens the store page, where the developer's other apps are listed.
package com.bsoft.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class MoreAppsDialog extends DialogFragment {
    private static final String TAG = "MoreAppsDialog";

    public static void show(FragmentManager fragmentManager) {
        new MoreAppsDialog().show(fragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("More apps")
                .setItems(new CharSequence[]{"Google Play"}, (dialog, which) -> m0.h(requireContext()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
