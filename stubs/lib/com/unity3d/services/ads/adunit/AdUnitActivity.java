// Stand-in for Unity Ads' AdUnitActivity (not served); no ad ever starts it.
package com.unity3d.services.ads.adunit;

import android.app.Activity;

/**
 * Empty here, so nothing is shown; Unity Ads uses this activity to display its ads.
 */
public class AdUnitActivity extends Activity {
}
