// Stand-in for the private ad library's exit and rate prompt (com.bsoft.core.l0): until the user
// has rated, back on the home screen runs the app's rate prompt; afterwards it asks whether to exit.
package com.bsoft.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;

public class l0 {
    private static final String PREFS = "lib_core_rate";
    private static final String KEY_RATED = "rated";

    private final b builder;

    private l0(b builder) {
        this.builder = builder;
    }

    /**
     * Runs onRate and returns false while the user has not rated; otherwise shows the exit dialog
     * and returns true.
     */
    public boolean g(Runnable onRate) {
        Activity activity = builder.activity;
        if (!prefs(activity).getBoolean(KEY_RATED, false)) {
            onRate.run();
            return false;
        }
        new AlertDialog.Builder(activity)
                .setView(LayoutInflater.from(activity).inflate(builder.layout, null))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> builder.onExit.run())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
        return true;
    }

    /** The user rated the app: the rate prompt is not run again. */
    public static void c(Context context) {
        prefs(context).edit().putBoolean(KEY_RATED, true).apply();
    }

    /** Remind later: the rate prompt keeps running on the next exits. */
    public static void d(Context context) {
        prefs(context).edit().putBoolean(KEY_RATED, false).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static class b {
        private final Activity activity;
        private final String nativeAdUnitId;
        private final Runnable onExit;
        private boolean m;
        private boolean n;
        private boolean l;
        private int layout;

        public b(Activity activity, String nativeAdUnitId, Runnable onExit) {
            this.activity = activity;
            this.nativeAdUnitId = nativeAdUnitId;
            this.onExit = onExit;
        }

        public b m(boolean value) {
            m = value;
            return this;
        }

        public b n(boolean value) {
            n = value;
            return this;
        }

        public b l(boolean value) {
            l = value;
            return this;
        }

        /** The layout shown in the exit dialog. */
        public b o(int layout) {
            this.layout = layout;
            return this;
        }

        public l0 k() {
            return new l0(this);
        }
    }
}
