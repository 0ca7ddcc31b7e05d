/*
 * Static helpers that start outside apps (mail, store) or adjust the window; every start attempt
 * catches a missing target app instead of crashing.
 */
package com.gallanex.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.gallanex.fragment.OpenStudioFragment;

public class AppUtils {
    /**
     * Store search terms for a cut-audio app.
     */
    public static final String CUT_AUDIO_TARGET = "cut audio";

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        // With nothing focused, the window's decor view is passed on instead, so a view is always
        // handed over.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        OpenStudioFragment.hideKeyboard(activity, view);
    }

    public static void sendFeedback(Context context, String appName, String email) {
        // ACTION_SENDTO with a mailto address limits the choice to mail apps; when there is none,
        // the error is only logged.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        startActivity(context, intent);
    }

    public static void rateApp(Context context, String packageName) {
        // Builds the details-page query for the package; openStore adds the scheme.
        openStore(context, "details?id=" + packageName);
    }

    public static void keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void openCutAudio(Context context, String target) {
        // Encodes the target, so "cut audio" becomes "cut%20audio".
        openStore(context, "search?q=" + Uri.encode(target));
    }

    /**
     * Opens the store app, or the store's web page when no store app is installed.
     */
    private static void openStore(Context context, String query) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query)));
        } catch (ActivityNotFoundException e) {
            // Only the fallback goes through the helper below, so with neither a store app nor a
            // browser the error is logged and nothing opens.
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + query)));
        }
    }

    private static void startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Printed and dropped; callers get no sign that the start failed.
            e.printStackTrace();
        }
    }
}
