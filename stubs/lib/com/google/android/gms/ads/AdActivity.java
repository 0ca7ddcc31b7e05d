// Stand-in for Google Mobile Ads' AdActivity (the SDK is not served); no ad ever starts it.
package com.google.android.gms.ads;

import android.app.Activity;

/**
 * Empty here, so nothing is shown; the Mobile Ads SDK uses this activity to display full-screen
 * ads.
 */
public final class AdActivity extends Activity {
}
